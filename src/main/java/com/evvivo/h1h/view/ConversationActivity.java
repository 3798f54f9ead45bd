/*
 * Hosts a chat screen whose title comes from the "title" query parameter of the launching intent's
 * data Uri, so the intent must carry a data Uri. onCreate also registers the logged-in user's id,
 * nickname and avatar from userSharePre with RongIM. It then has that user info attached to
 * messages.
 */
package com.evvivo.h1h.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener{
	
	private ImageView backButton;
	private TextView nameText;
	private void initViews() {
		backButton=(ImageView) findViewById(R.id.back);
		nameText=(TextView) findViewById(R.id.nameTx);
		backButton.setOnClickListener(this);
	}
	private void initTitle(){
		nameText.setText(getIntent().getData().getQueryParameter("title"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		initViews();
		initTitle();
		// Missing preference values fall back to empty strings, which includes parsing an empty
		// avatar Uri.
		RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyApplication.userSharePre.getString("userId", ""), MyApplication.userSharePre.getString("nickname", ""), Uri.parse(MyApplication.userSharePre.getString("avatar", ""))));
		RongIM.getInstance().setMessageAttachedUserInfo(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
