/*
 * Shows one group member's profile and links to that member's records in the group. onCreate binds
 * the views, then loadData shows the recovery row only when the intent's "leader" extra equals the
 * stored current user id. If a network is available, loadData fetches the profile on the shared
 * thread pool. The background task posts message 100 to uiHandler, which fills the views on the
 * main thread. Each of the three record rows opens its own screen and forwards the intent's
 * "groupId" and "userId".
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.ImageLoader;

public class MemberDataActivity extends MyActivity{
	
	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		avatarImg = (RoundImageView) findViewById(R.id.iconImg);
		nameText = (TextView) findViewById(R.id.nameTx);
		fullNameText = (TextView) findViewById(R.id.fullNameTx);
		telephoneText = (TextView) findViewById(R.id.telphoneTx);
		otherText = (TextView) findViewById(R.id.otherTx);
		
		borrowLayout = (RelativeLayout) findViewById(R.id.borrowRt);
		shellLayout = (RelativeLayout) findViewById(R.id.shellRt);
		recoveryLayout = (RelativeLayout) findViewById(R.id.recoveryRt);
		
		backButton.setOnClickListener(this);
		borrowLayout.setOnClickListener(this);
		shellLayout.setOnClickListener(this);
		recoveryLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	private void loadData(){
		// 当前用户为组长时才显示回收入口
		if(getIntent().getStringExtra("leader").equals(MyApplication.userSharePre.getString("userId", ""))){
			recoveryLayout.setVisibility(View.VISIBLE);
		}else{
			recoveryLayout.setVisibility(View.GONE);
		}
		// Without a network nothing is requested; the profile views keep their layout defaults and
		// only the no-network message is shown.
		if(isNetworkConnected(MemberDataActivity.this)){
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(MemberDataActivity.this);
		}
	}
	
	/**
	 * Runs off the main thread, so it only sets fields and never touches views. If the request
	 * throws, the exception is printed and userData keeps its previous value, which is null on the
	 * first load.
	 */
	Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				scoreInfo = new DriftScoreInfo();
				scoreInfo.userId = getIntent().getStringExtra("userId");
				userData = DriftApi.getDriftReader(scoreInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent after the try block, so the handler runs once per load even when
			// the request failed.
			uiHandler.sendEmptyMessage(100);
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, which
	 * is the main thread, so view updates here are made on the UI thread.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// A null result leaves every field as it was, so a failed load shows an empty
				// profile rather than an error.
				if(userData != null){
					// The default icon is shown while the avatar loads, and stays if it cannot be
					// loaded.
					ImageLoader.loadImageWithPlaceholder(MemberDataActivity.this, userData.avatar, avatarImg, R.drawable.default_icon);
					nameText.setText(userData.nickname);
					fullNameText.setText(userData.full_name);
					telephoneText.setText(userData.mobile);
					otherText.setText(userData.brief);
					
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// All three record screens receive the same pair of extras, both copied straight from
			// this screen's intent.
			case R.id.shellRt:{
				intent = new Intent(this, ShellRecordActivity.class);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				startActivity(intent);
				}
				break;
			case R.id.borrowRt:{
				intent = new Intent(this, GroupBorrowRecordPersonActivity.class);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				startActivity(intent);
				}
				break;
			case R.id.recoveryRt:{
				intent = new Intent(this, GroupRecoveryShellActivity.class);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				startActivity(intent);
				}
				break;
	
			default:
				break;
		}
	}
	
	private ImageView backButton;
	private RoundImageView avatarImg;
	private TextView nameText;
	private TextView fullNameText;
	private TextView telephoneText;
	private TextView otherText;
	
	private RelativeLayout shellLayout;
	private RelativeLayout borrowLayout;
	private RelativeLayout recoveryLayout;
	
	/**
	 * One Intent field is reused and overwritten by each click that opens a screen.
	 */
	private Intent intent;
	private UserData userData;
	private DriftScoreInfo scoreInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_data);
		onGroupMoreClick();
		loadData();
	}
	
}
