/*
 * Lets the user name the donor whose books are being received, by mobile or by nickname, then
 * opens the scanner screen with that donor's mobile. The save button builds nextIntent for
 * CaptureBookActivity. It then runs the mobile search if that field has text, otherwise the
 * nickname search, otherwise it opens the scanner with no donor. Both searches put their result in
 * userList and post message 100. CampaignReceiveHandler then shows an error or a not-found toast,
 * goes straight on for a single match, or offers a list dialog when there are several. An
 * "action.isCloseReceive" broadcast finishes the screen.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CampaignReceiveUserAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.model.UserData;

import java.util.ArrayList;
import java.util.List;

public class CampaignReceiveActivity extends MyActivity {

	private ImageView backImage;
	private TextView titleText;
	/**
	 * Both fields are read from pool threads by the search tasks.
	 */
	ClearEditText mobileEdit;
	ClearEditText nameEdit;
	private Button saveButton;
	
	TextView hintText;
	View dialogView;
	ListView userListView;
	WindowManager windowManager;
	CampaignReceiveUserAdapter userAdapter;
	UserData userData,userDetail;
	/**
	 * Written by a search task on a pool thread and read on the main thread by the handler and the
	 * item clicks. null means the search failed.
	 */
	List<UserData> userList;
	/**
	 * Built on each save tap before the search starts. scan completes it with the chosen donor's
	 * mobile.
	 */
	Intent nextIntent;

	/* 对话框 */
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	
	/* 线程 */
	Runnable submitMobileTask = new ReceiveSubmitMobileTask(this);
	Runnable submitNameTask = new ReceiveSubmitNameTask(this);
	
	/* 消息处理器 */
	Handler handler = new CampaignReceiveHandler(this);
	
	/**
	 * 加载界面上的全部控件
	 */
	private void initViews(){
		backImage = (ImageView)findViewById(R.id.back);
		titleText = (TextView)findViewById(R.id.title);
		
		mobileEdit = (ClearEditText)findViewById(R.id.mobileEv);
		nameEdit = (ClearEditText)findViewById(R.id.nameEv);
		saveButton = (Button)findViewById(R.id.saveBtn);
		
		backImage.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化全部变量
	 */
	private void initData(){
		userData = new UserData();
		
		// Type "campaign" or "group" picks the title. Any other type keeps the layout's title.
		if( "campaign".equals(getIntent().getStringExtra("type")) ){
			titleText.setText("接收图书");
		}else if("group".equals(getIntent().getStringExtra("type"))){
			titleText.setText("增加图书");
		}
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); //获得窗口服务
		
		// Registered here and unregistered in onDestroy.
		intentFilter.addAction("action.isCloseReceive");
		registerReceiver(closeReceiver, intentFilter);
	}
	
	/**
	 * 点击事件相应
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.saveBtn:
			
			// A fresh intent on each tap, so a mobile from an earlier search does not carry over.
			nextIntent = new Intent(CampaignReceiveActivity.this,CaptureBookActivity.class);
			nextIntent.putExtra("id", getIntent().getStringExtra("id"));
			nextIntent.putExtra("type", "receive");
			// The enter extra repeats the incoming type, but only for "campaign" or "group".
			if("campaign".equals(getIntent().getStringExtra("type"))){
				nextIntent.putExtra("enter", "campaign");
			}else if("group".equals(getIntent().getStringExtra("type"))){
				nextIntent.putExtra("enter", "group");
			}
			
			// The mobile field wins when both fields are filled. With both empty, the scanner
			// opens without a mobile extra.
			if( !"".equals(mobileEdit.getText().toString())){ //手机号
				if(isNetworkConnected(this)){
					cachedThreadPool.execute(submitMobileTask);
				}else{
					toastMessageNoNet(this);
				}
			}else if(!"".equals(nameEdit.getText().toString())){ //昵称
				if(isNetworkConnected(this)){
					cachedThreadPool.execute(submitNameTask);
				}else{
					toastMessageNoNet(this);
				}
			}else{
				startActivity(nextIntent);
			}
			
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_receive);

		initViews();		
		initData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
	
	/**
	 * 关闭此页面广播接收器
	 */
	private BroadcastReceiver closeReceiver = new CampaignReceiveCloseReceiver(this);
	
}

/**
 * Closes the screen when the scanner has received the book.
 */
class CampaignReceiveCloseReceiver extends BroadcastReceiver {

	private CampaignReceiveActivity activity;

	CampaignReceiveCloseReceiver(CampaignReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast matching the filter closes the screen.
		activity.finish();
	}
}

/**
 * The donor by mobile: user.search matches nicknames and mobiles.
 */
class ReceiveSubmitMobileTask implements Runnable {

	private CampaignReceiveActivity activity;

	ReceiveSubmitMobileTask(CampaignReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The mobile text goes through the same search as a nickname, passed as the nickname key.
		activity.userList = ReceiveSubmitNameTask.search(activity.mobileEdit.getText().toString());
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * The donor by nickname.
 */
class ReceiveSubmitNameTask implements Runnable {

	private CampaignReceiveActivity activity;

	ReceiveSubmitNameTask(CampaignReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.userList = search(activity.nameEdit.getText().toString());
		activity.handler.sendEmptyMessage(100);
	}

	/**
	 * The users found with user.search, each with its mobile from user.info; null on an error.
	 */
	static List<UserData> search(String key) {
		try {
			UserData query = new UserData();
			// The key goes in the query's nickname field, and only the first page of matches is
			// fetched.
			query.nickname = key;
			query.now_page = 1;
			List<SearchInfo> found = UserDao.searchUsers(query);
			if (found == null) {
				return null;
			}
			List<UserData> users = new ArrayList<UserData>();
			for (SearchInfo info : found) {
				UserData user = new UserData();
				user.id = info.id;
				// One more request is made per match to fetch the full user, which carries the
				// mobile that scan passes on.
				UserData detail = UserDao.getUserInfo(user);
				// A single failed lookup throws away all matches and reports an error.
				if (detail == null) {
					return null;
				}
				users.add(detail);
			}
			return users;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/**
 * One donor found goes on to the scanner; several are offered in a list to choose from.
 */
class CampaignReceiveHandler extends Handler {

	private CampaignReceiveActivity activity;

	CampaignReceiveHandler(CampaignReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// null means the search failed. An empty list means no user matched.
		if (activity.userList == null) {
			activity.toastMessageError(activity);
		} else if (activity.userList.isEmpty()) {
			activity.toastMessage(activity, "未找到该用户");
		} else if (activity.userList.size() == 1) {
			// With exactly one match, no choice is needed.
			ReceiveUserClickListener.scan(activity, activity.userList.get(0));
		} else {
			// Each search gets a new ListView and dialog. The dialog is kept so the item click can
			// dismiss it.
			activity.userListView = new ListView(activity);
			activity.userAdapter = new CampaignReceiveUserAdapter(activity, activity.userList);
			activity.userListView.setAdapter(activity.userAdapter);
			activity.userListView.setOnItemClickListener(new ReceiveUserClickListener(activity));
			activity.dialogBuilder = new AlertDialog.Builder(activity);
			activity.dialogBuilder.setView(activity.userListView);
			activity.dialog = activity.dialogBuilder.show();
		}
	}
}

/**
 * Takes the donor tapped in the list dialog.
 */
class ReceiveUserClickListener implements AdapterView.OnItemClickListener {

	private CampaignReceiveActivity activity;

	ReceiveUserClickListener(CampaignReceiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dialog.dismiss();
		// position indexes userList directly, because the adapter was built on that list.
		scan(activity, activity.userList.get(position));
	}

	/**
	 * The scanner receives the books of this donor.
	 */
	static void scan(CampaignReceiveActivity activity, UserData donor) {
		activity.userDetail = donor;
		// nextIntent comes from the save tap that started this search.
		activity.nextIntent.putExtra("mobile", donor.mobile);
		activity.startActivity(activity.nextIntent);
	}
}
