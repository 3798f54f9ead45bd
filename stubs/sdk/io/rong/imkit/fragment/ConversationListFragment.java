// Stand-in for the RongCloud conversation list: a plain, empty view; it keeps the list's Uri.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConversationListFragment extends Fragment {

	private Uri uri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
