// Stand-in for the RongCloud chat photo viewer: a plain image view. A local (file:) photo shows at
// once and counts as downloaded; nothing is fetched from the network, so any other photo reports a
// download error.
package io.rong.imkit.tools;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PhotoFragment extends Fragment {

	public interface PhotoDownloadListener {
		void onDownloaded(Uri localUri);

		void onDownloadError();
	}

	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ImageView(getActivity());
		return imageView;
	}

	public void initPhoto(Uri photo, Uri thumbnail, PhotoDownloadListener listener) {
		if ("file".equals(photo.getScheme())) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
			listener.onDownloaded(photo);
		} else {
			listener.onDownloadError();
		}
	}
}
