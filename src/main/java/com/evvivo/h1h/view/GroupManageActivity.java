/*
 * Shows a group's management menu: the description and icon come from the launching intent's
 * extras, and the settings and shell rows appear only when the leader extra equals the stored user
 * id. Changing the icon runs as a chain: a crop result with code 5 shows the image and starts
 * avatarTask on the shared pool. Its message 100 wraps the uploaded path in a GroupInfo and starts
 * groupTask, whose message 102 refreshes the view and broadcasts action.refreshGroupCertain.
 * Editing the description opens GroupNoticeActivity with request code 11 and applies the returned
 * text before sending the same broadcast.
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

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.io.File;

/**
 * 管理界面
 *
 */
public class GroupManageActivity extends MyActivity{

	private ImageView backButton;
	private TextView noticeText;
	private ImageView iconImage;
	/**
	 * Written by avatarTask on a pool thread and read by message 100 on the main thread; a failed
	 * upload leaves it null, which the handler reports as an error.
	 */
	private String avatarPath;
	/**
	 * group is built only after an upload succeeds and is what groupTask sends; updatedGroup holds
	 * the server's reply, or null on failure.
	 */
	private GroupInfo group,updatedGroup;
	private RelativeLayout iconLayout,noticeLayout,manageLayout,
		borrowLayout,shellLayout,memberLayout,settingLayout;
	/**
	 * Reused by each navigation in onClick; the broadcast intents in the handler and
	 * onActivityResult are locals that shadow it.
	 */
	private Intent intent;
	
	//上传图标线程
	Runnable avatarTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Reset first so a path from an earlier upload can't pass the null check when this
				// upload throws.
				avatarPath = null;
				avatarPath = UserDao.uploadImage(IMAGE_SAVE_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted after the try block, so the main thread also hears of an upload that threw an
			// Exception.
			handler.sendEmptyMessage(100);
		}
	};
	
	//修改群聊线程
	Runnable groupTask = new Runnable() {
		@Override
		public void run() {
			try {
				updatedGroup = null;
				updatedGroup = GroupDao.editGroup(group);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};
	
	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views; 100 follows the upload and 102 follows the edit.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				//图标上传完毕后
				if(null == avatarPath){
					toastMessageError(GroupManageActivity.this);
				}else{
					// A new GroupInfo with only id and avatar set, so editGroup gets the new icon
					// plus the id naming the group; other fields keep their defaults.
					group = new GroupInfo();
					group.id = getIntent().getStringExtra("id");
					group.avatar = avatarPath;
					
					if(isNetworkConnected(GroupManageActivity.this)){
						cachedThreadPool.execute(groupTask);
					}else{
						toastMessageNoNet(GroupManageActivity.this);
					}
				}
				break;
	
			case 102:
				// On success the view shows the server's description and avatar rather than the
				// local values.
				if(null != updatedGroup){
					noticeText.setText(updatedGroup.description);
					ImageLoader.loadImageWithPlaceholder(GroupManageActivity.this,updatedGroup.avatar,iconImage,R.drawable.default_icon);
					showToast(GroupManageActivity.this, "修改成功！");
					
					//更新群聊内容
					Intent intent = new Intent();
					// No extras are attached; receivers of this action only learn that the group
					// changed.
					intent.setAction("action.refreshGroupCertain");
					sendBroadcast(intent);
				}else{
					toastMessageError(GroupManageActivity.this);
				}
				break;
	
			default:
				break;
			}
		}
	};
	
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.iconLayout = (RelativeLayout) this.findViewById(R.id.iconRt);
		this.iconImage = (ImageView) this.findViewById(R.id.iconImg);
		this.noticeLayout = (RelativeLayout) this.findViewById(R.id.noticeRt);
		this.noticeText = (TextView) this.findViewById(R.id.noticeTx);
		this.manageLayout = (RelativeLayout) this.findViewById(R.id.manageRt);
		this.borrowLayout = (RelativeLayout) this.findViewById(R.id.borrowRt);
		this.memberLayout = (RelativeLayout) this.findViewById(R.id.memberRt);
		this.shellLayout = (RelativeLayout) this.findViewById(R.id.shellRt);
		this.settingLayout = (RelativeLayout) this.findViewById(R.id.settingRt);
		
		this.backButton.setOnClickListener(this);
		this.iconLayout.setOnClickListener(this);
		this.noticeLayout.setOnClickListener(this);
		this.manageLayout.setOnClickListener(this);
		this.borrowLayout.setOnClickListener(this);
		this.memberLayout.setOnClickListener(this);
		this.shellLayout.setOnClickListener(this);
		this.settingLayout.setOnClickListener(this);
	}
	
	private void initData() {
		// Creates the image directory up front if it is missing; mkdirs also creates any absent
		// parent directories.
		File dir = new File(IMAGE_SAVE_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		this.noticeText.setText(getIntent().getStringExtra("brief"));
		ImageLoader.loadImageWithPlaceholder(GroupManageActivity.this,getIntent().getStringExtra("avatar"),iconImage,R.drawable.default_icon);
		// Compares the leader extra with the userId stored in shared preferences, defaulting to an
		// empty string; only a match shows the settings and shell rows.
		if(getIntent().getStringExtra("leader").equals(MyApplication.userSharePre.getString("userId", ""))){
			this.settingLayout.setVisibility(View.VISIBLE);
			this.shellLayout.setVisibility(View.VISIBLE);
		}else{
			this.settingLayout.setVisibility(View.GONE);
			this.shellLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadAvatar() {
		// Without a network it only toasts, so the cropped icon stays on screen but is not
		// uploaded.
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(avatarTask);
		}else{
			toastMessageNoNet(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled description edit leaves the old
		// text.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//拍照
			case 3:
				dealTakePhotoThenZoom();
				break;
			//从相册中选择
			case 4:
				dealChoosePhotoThenZoom(data);
	            break;
			//剪切照片后
			case 5:
				// Shows the cropped image in the icon view first, then uploads it.
				dealZoomPhoto(iconImage);
				//上传图标
				loadAvatar();
	            break;
	            
			case 11:
				// Code 11 is the description editor started in onClick, which returns the saved
				// text under the notice extra.
				noticeText.setText(data.getStringExtra("notice"));
				//更新群聊内容
				Intent intent = new Intent();
				intent.setAction("action.refreshGroupCertain");
				sendBroadcast(intent);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_manager);
		onGroupMoreClick();
		initData();
		// Restores the mPath stored in onSaveInstanceState, so it survives the activity being
		// recreated while another screen is in front.
		if(savedInstanceState != null){
			 mPath = savedInstanceState.getString("Path");
		}
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        outState.putString("Path", mPath);  
    }  
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//返回
		case R.id.back:
			this.finish();
			break;
		//更改图标
		case R.id.iconRt:
			changeIcon(this,true);
			break;
		//更改简介
		case R.id.noticeRt:
			intent = new Intent(this,GroupNoticeActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// Sends the text shown now, which may already include an earlier edit, so the editor
			// opens with it.
			intent.putExtra("brief", this.noticeText.getText().toString());
			startActivityForResult(intent,11);
			break;
		//群聊管理
		case R.id.manageRt:
			intent = new Intent(this,GroupTypeManageActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		//群聊借阅记录	
		case R.id.borrowRt:
			intent = new Intent(this,GroupBorrowRecordGroupActivity.class);
			intent.putExtra("leader",	getIntent().getStringExtra("leader"));
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		//群聊成员
		case R.id.memberRt:
			intent = new Intent(this,GroupMemberActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("leader",	getIntent().getStringExtra("leader"));
			startActivity(intent);
			break;
		// 贝壳管理
		case R.id.shellRt:
			intent = new Intent(this,ShellManageActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		//群聊成员管理
		case R.id.settingRt:
			intent = new Intent(this,GroupAdminActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		}
	}
}
