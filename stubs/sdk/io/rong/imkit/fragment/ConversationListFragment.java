// Stand-in for the RongCloud conversation list: once its Uri is set, one row per private chat
// started since RongIM.init (newest first), showing the title the chat was started with; a tap
// opens that chat again through RongIM.startPrivateChat.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.util.Map;

public class ConversationListFragment extends Fragment {

	private Uri uri;
	private LinearLayout list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		return list;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
		list.removeAllViews();
		for (final Map.Entry<String, String> chat : RongIM.privateChats.entrySet()) {
			TextView row = new TextView(getActivity());
			row.setText(chat.getValue());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.getInstance().startPrivateChat(getActivity(), chat.getKey(), chat.getValue());
				}
			});
			list.addView(row, 0);
		}
	}
}
