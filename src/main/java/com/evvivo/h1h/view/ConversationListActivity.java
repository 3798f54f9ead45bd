/*
 * Shows the message center: a system message summary row plus the RongIM conversation list, or a
 * login prompt when no user is logged in. onCreate reads the isLogin flag from userSharePre. When
 * the flag is set, it fills the summary from the locally stored system messages and calls
 * initConversationList, which switches the layouts, registers the current user and points the list
 * fragment at a conversation-list Uri. The summary row opens SystemMessageActivity and the login
 * button opens LoginActivity.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.SystemMessage;
import com.evvivo.h1h.utils.DateUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListActivity extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout listLayout;
	private RelativeLayout systemLayout;
	private TextView timeText;
	private TextView detailText;
	private RelativeLayout noLoginLayout;
	private TextView loginButton;
	/**
	 * Starts empty and is replaced by the DAO's full load only for a logged-in user.
	 */
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();

	/**
	 * 初始化会话列表
	 */
	private void initConversationList() {
		// Shows the list and hides the login prompt, the reverse of the logged-out branch in
		// onCreate.
		noLoginLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		enableNotification();
		ConversationListFragment listFragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversationlist);
		// The Uri is built from the rong scheme, this app's package name and a conversationlist
		// path, followed by one flag per conversation type.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")// 设置群组会话聚合显示
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话非聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 系统
																							// 会话非聚合显示
				.build();
		listFragment.setUri(uri);
	}

	/**
	 * Registers the stored user id, nickname and avatar as the current RongIM user, with
	 * empty-string defaults, and turns on attaching user info to messages.
	 */
	private void enableNotification() {
		  
		RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyApplication.userSharePre.getString("userId", ""), MyApplication.userSharePre.getString("nickname", ""), Uri.parse(MyApplication.userSharePre.getString("avatar", ""))));
		RongIM.getInstance().setMessageAttachedUserInfo(true);
	}

	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.systemRt:
			startActivity(new Intent(this, SystemMessageActivity.class));
			break;
		case R.id.loginBtn:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		listLayout = (RelativeLayout) findViewById(R.id.listRt);
		systemLayout = (RelativeLayout) findViewById(R.id.systemRt);
		timeText = (TextView) findViewById(R.id.timeTx);
		detailText = (TextView) findViewById(R.id.detailTx);
		noLoginLayout = (RelativeLayout) findViewById(R.id.noLoginRt);
		loginButton = (TextView) findViewById(R.id.loginBtn);
		systemLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
			messages = MyActivity.messageDao.loadAll();
			// Only the last stored message feeds the summary; with no messages saved, the row
			// keeps its layout text.
			if (messages.size() > 0) {
				// create_time is stored as text and parsed with Long.valueOf, so a non-numeric
				// value throws here.
				timeText.setText(DateUtil.formatTimeAgo(Long
						.valueOf(messages.get(messages.size() - 1).getCreate_time())));
				// Type "1" shows the message body; any other type shows a fixed new-order notice
				// instead.
				if (messages.get(messages.size() - 1).getType().equals("1")) {
					detailText.setText(messages.get(messages.size() - 1)
							.getContent());
				} else {
					detailText.setText("您有新的订单");
				}
			}
			initConversationList();
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}

	}

}
