/*
 * Shows the signed-in user's profile (avatar, nickname, brief and ID) and lets the user open
 * editors for the name and brief or replace the avatar. Each server call runs as a Runnable on the
 * inherited cachedThreadPool, stores its result in an activity field, and then posts a message
 * code to handler, which updates the views on the main thread. Replacing the avatar is a chain: a
 * crop result calls uploadAvatar, message 101 starts saveUserRunnable, and message 102 shows the
 * new avatar and stores it in shared preferences. initData runs in onCreate and again in
 * onRestart, so the profile reloads after returning from an editor.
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
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.ImageLoader;

import java.io.File;

public class MineDataActivity extends MyActivity {

	private String nickname, brief, avatarPath;

	private TextView nameText, noticeText, idText;
	private ImageView backButton, iconImage;
	private RelativeLayout iconLayout, nameLayout, noticeLayout;

	private UserData userInfo, userUpdate;

	/**
	 * 获取用户信息
	 */
	Runnable loadUserRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The id stays on userUpdate, which saveUserRunnable later sends to editUser.
				// initData replaces userUpdate with a new object, so the id is set again on every
				// load.
				userUpdate.id = MyApplication.userSharePre.getString("userId", "");
				userInfo = UserDao.getUserInfo(userUpdate);
			} catch (Exception e) {
				e.printStackTrace();
				userInfo = null;
			}
			// Message 100 is sent even if the call threw. userInfo is then null.
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * 上传头像
	 */
	Runnable uploadAvatarRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Clearing the field first means a path from an earlier upload cannot be reused if
				// this upload throws.
				avatarPath = null;
				avatarPath = UserDao.uploadImage(IMAGE_SAVE_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 101 is always sent. On failure avatarPath is null.
			handler.sendEmptyMessage(101);
		};
	};

	/**
	 * 修改个人信息
	 */
	Runnable saveUserRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				userInfo = null;
				// userInfo stays null if editUser throws, so the 102 branch shows an error.
				userInfo = UserDao.editUser(userUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};

	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. Codes: 100 means the load finished, 101 means the upload finished,
	 * and 102 means the save finished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (userInfo != null) {
					// These values are cached so onClick can pass them to the editor screens. They
					// stay null until the first successful load.
					nickname = userInfo.nickname;
					brief = userInfo.brief;
					nameText.setText(userInfo.nickname);
					ImageLoader.loadImageWithPlaceholder(MineDataActivity.this, userInfo.avatar, iconImage, R.drawable.default_icon);
					noticeText.setText(userInfo.brief);
					idText.setText("贝壳书社ID:12" + userInfo.id);
				} else {
					toastMessageError(MineDataActivity.this);
				}
				break;
			case 101:
				// A null path and an empty path are treated the same way. For example, if the
				// upload throws, the path is null, avatar becomes "", and editUser is still called
				// with that empty avatar.
				if (avatarPath != null && !avatarPath.equals("")) {
					userUpdate.avatar = avatarPath;
				} else {
					userUpdate.avatar = "";
				}

				if (isNetworkConnected(MineDataActivity.this)) {
					cachedThreadPool.execute(saveUserRunnable);
				} else {
					toastMessageNoNet(MineDataActivity.this);
				}
				break;
			case 102:
				if (userInfo == null) {
					toastMessageError(MineDataActivity.this);
				} else {
					ImageLoader.loadImageWithPlaceholder(MineDataActivity.this, userInfo.avatar, iconImage, R.drawable.default_icon);
					// The avatar returned by the server, not the uploaded path, is stored under
					// "avatar" with a synchronous commit.
					MyApplication.userSharePre.edit().putString("avatar", userInfo.avatar).commit();
				}
				break;
			}
		}
	};

	/**
	 * Binds the views and registers this activity as their click listener. onCreate calls it
	 * before initData so the views exist by the time message 100 updates them.
	 */
	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		iconLayout = (RelativeLayout) findViewById(R.id.iconRt);
		iconImage = (ImageView) findViewById(R.id.iconImg);
		nameLayout = (RelativeLayout) findViewById(R.id.nameRt);
		nameText = (TextView) findViewById(R.id.nameTx);
		noticeLayout = (RelativeLayout) findViewById(R.id.noticeRt);
		noticeText = (TextView) findViewById(R.id.noticeTx);
		idText = (TextView) findViewById(R.id.idTx);

		backButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
	}

	private void initData() {
		// The image directory is created if missing, and the mkdirs result is not checked.
		File file = new File(IMAGE_SAVE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		userUpdate = new UserData();
		// userInfo starts as a fresh non-null object and is replaced only by the runnables.
		userInfo = new UserData();

		if (isNetworkConnected(MineDataActivity.this)) {
			cachedThreadPool.execute(loadUserRunnable);
		} else {
			toastMessageNoNet(MineDataActivity.this);
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar() {
		if (isNetworkConnected(MineDataActivity.this)) {
			cachedThreadPool.execute(uploadAvatarRunnable);
		} else {
			toastMessageNoNet(MineDataActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for all request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				dealTakePhotoThenZoom();
				break;
			case 4:
				dealChoosePhotoThenZoom(data);
				break;
			case 5:
				// The cropped result is applied to iconImage before the upload starts.
				dealZoomPhoto(iconImage);
				uploadAvatar();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.iconRt:
			changeIcon(MineDataActivity.this, true);
			break;

		case R.id.nameRt:
			intent = new Intent(MineDataActivity.this, UserNameActivity.class);
			intent.putExtra("nickname", nickname);
			startActivity(intent);
			break;

		case R.id.noticeRt:
			intent = new Intent(MineDataActivity.this, UserNoticeActivity.class);
			intent.putExtra("brief", brief);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_data);
		onGroupMoreClick();
		initData();
		// mPath is restored after initData has already started the load. It was saved under "Path"
		// in onSaveInstanceState, so its value survives recreation of the activity.
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString("Path");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Path", mPath);
	}
}
