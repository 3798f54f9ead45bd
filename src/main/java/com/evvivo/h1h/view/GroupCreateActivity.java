/*
 * Lets the user create a new group or edit an existing one, depending on the "flg" extra: "edit"
 * means edit, and any other value is taken as the new group's name. Choosing an icon shows it and
 * starts UploadIconTask on the shared thread pool, which leaves the returned address in avatarUrl.
 * Confirm fills groupInfo from the description, the stored coordinates and avatarUrl, then runs
 * SaveGroupTask. Both tasks report back to UiHandler with messages 100 and 102. The uploading and
 * saving flags are set before a task starts and cleared when it ends, so confirm does nothing
 * while either task runs.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.utils.ImageChooserUtil;
import com.evvivo.h1h.utils.SdCardUtil;

import java.io.File;

/**
 * 创建书社页面
 * 
 */
public class GroupCreateActivity extends MyActivity {

	String groupFlag; // 编辑标记或新书社名称
	private ImageView backBtn;
	private TextView titleTv;
	private TextView nameTv;
	private RelativeLayout mapLayout;
	private FrameLayout iconLayout;
	private ImageView iconImg;
	private EditText introduceEdit;
	private TextView addressTv;
	private Button confirmBtn;
	String avatarUrl; // 头像链接
	/**
	 * Set on the main thread and cleared on the upload thread, so it is volatile to let onClick
	 * see the cleared value.
	 */
	volatile boolean uploading; // 头像上传中
	/**
	 * Set in onClick and cleared in UiHandler, both on the main thread, so it needs no volatile.
	 */
	boolean saving; // 书社保存中
	/**
	 * Refilled on every confirm, so a retry after a failed save sends the current text and
	 * avatarUrl.
	 */
	GroupInfo groupInfo;
	GroupInfo groupDraft;

	/**
	 * One instance of each task is reused for every run; the tasks pass results through activity
	 * fields, not return values.
	 */
	Runnable uploadIconTask = new UploadIconTask(this); // 上传头像子线程
	Runnable saveGroupTask = new SaveGroupTask(this); // 保存书社子线程
	Handler uiHandler = new UiHandler(this); // 主线程Handler

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.titleTx);
		nameTv = (TextView) findViewById(R.id.nameTx);
		mapLayout = (RelativeLayout) findViewById(R.id.mapRt);
		iconLayout = (FrameLayout) findViewById(R.id.iconFt);
		iconImg = (ImageView) findViewById(R.id.iconImg);
		introduceEdit = (EditText) findViewById(R.id.introduceEt);
		addressTv = (TextView) findViewById(R.id.addressTx);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);

		backBtn.setOnClickListener(this);
		mapLayout.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	// 初始化相关数据
	private void initData() {
		groupInfo = new GroupInfo();
		// The "flg" extra must be present, because equals is called on groupFlag here, in onClick
		// and in UiHandler.
		groupFlag = getIntent().getStringExtra("flg");
		if (groupFlag.equals("edit")) {
			titleTv.setText("编辑书社");
			confirmBtn.setText("保存");
			nameTv.setVisibility(View.GONE);
			// Edit mode shows the current avatar from the "avatar" extra, but avatarUrl stays null
			// until a new icon is uploaded.
			imageLoader01.displayImage(getIntent().getStringExtra("avatar"),
					iconImg, displayImageOptionsIcon);
			introduceEdit.setText(getIntent().getStringExtra("description"));
		} else {
			titleTv.setText("创建书社");
			confirmBtn.setText("创建");
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setText("正在创建“" + groupFlag + "”书社");
		}
	}

	// 上传头像
	private void startIconUpload() {
		if (isNetworkConnected(this)) {
			// Set before the task is queued, so a confirm tap that comes before the upload thread
			// starts is already ignored.
			uploading = true;
			cachedThreadPool.execute(uploadIconTask);
		} else
			toastMessageNoNet(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED skips every branch below.
		if (resultCode != RESULT_CANCELED) {
			// Request codes: 1 reads the camera photo from storage, 2 shows the result and uploads
			// it, and 3 and 4 pass the picked image to ImageChooserUtil.crop.
			switch (requestCode) {
			case 1:
				if (SdCardUtil.hasSdCard()) {
					// The photo is read from faceImage.jpg in the external storage root, so a
					// missing card gives the toast instead.
					File f = new File(Environment.getExternalStorageDirectory(),
							"faceImage.jpg");
					startPhotoZoom(Uri.fromFile(f));
				} else
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();

				break;
			case 2:
				if (data != null) {
					getImageToView(data, iconImg);
					// Runs only after getImageToView has shown the picture; UploadIconTask then
					// sends whatever IMAGE_SAVE_PATH holds.
					startIconUpload();
				}
				break;
			case 3:// 取得图片后裁剪
				Uri uri = data.getData();
				Log.d("tag", "uri=" + uri);
				ImageChooserUtil.getInstance().crop(this, uri); // 对照片进行修剪
				break;
			case 4:// 取得图片路径后裁剪
				Uri crop_uri = data.getData();
				Log.d("tag", "uri=" + crop_uri);
				// The content URI is turned into a file path so that crop gets a file URI.
				String filepath = ImageChooserUtil.getInstance().getPath(this, crop_uri);
				ImageChooserUtil.getInstance().crop(this, Uri.fromFile(new File(filepath)));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back: // 回到书社页
			// Back returns result code 0 with the caller's groupId; the back key in onKeyDown does
			// the same.
			Intent intent = new Intent(GroupCreateActivity.this,
					GroupCertainActivity.class);
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
			GroupCreateActivity.this.setResult(0, intent);
			finish();
			break;
		case R.id.mapRt: // 选择地点
			// MapActivity needs coordinates: the stored position, which confirm sends as the group's location
			intent = new Intent(GroupCreateActivity.this, MapActivity.class);
			intent.putExtra("latitude", MyApplication.locationSharePre.getString("latitude", "39.5427"));
			intent.putExtra("longitude", MyApplication.locationSharePre.getString("longitude", "116.2317"));
			intent.putExtra("poi_name", MyApplication.locationSharePre.getString("address", ""));
			startActivity(intent);
			break;
		case R.id.iconFt: // 修改头像
			changeIcon(GroupCreateActivity.this);
			break;
		case R.id.confirmBtn:
			// Ignoring the tap while a task runs stops groupInfo from changing under a running
			// SaveGroupTask, and makes sure avatarUrl is settled before it is sent.
			if (saving || uploading)
				break;
			if (groupFlag.equals("edit")) { // 编辑状态
				// An edit sends the existing id and an empty name. A create sends id "0" and the
				// name from flg: with flg "Poets", name becomes "Poets".
				groupInfo.id = getIntent().getStringExtra("groupId");
				groupInfo.name = "";
				groupInfo.description = introduceEdit.getText().toString();
				groupInfo.latitude = MyApplication.locationSharePre.getString(
						"latitude", "39.5427");
				groupInfo.longitude = MyApplication.locationSharePre.getString(
						"longitude", "116.2317");
				// This is null if no new icon was chosen or the upload failed.
				groupInfo.avatar = avatarUrl;
				if (isNetworkConnected(this)) {
					saving = true;
					cachedThreadPool.execute(saveGroupTask);
				} else
					toastMessageNoNet(this);
			} else { // 创建状态
				groupInfo.id = "0";
				groupInfo.name = groupFlag;
				groupInfo.description = introduceEdit.getText().toString();
				groupInfo.latitude = MyApplication.locationSharePre.getString(
						"latitude", "39.5427");
				groupInfo.longitude = MyApplication.locationSharePre.getString(
						"longitude", "116.2317");
				groupInfo.avatar = avatarUrl;
				if (isNetworkConnected(this)) {
					saving = true;
					cachedThreadPool.execute(saveGroupTask);
				} else
					toastMessageNoNet(this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_group_create);
		initViews();
		initData();
		// initLocation runs after the views exist; onDestroy stops mLocClient.
		initLocation();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop(); // 将定位服务关闭
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			{
				Intent intent = new Intent(GroupCreateActivity.this,
						GroupCertainActivity.class);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				GroupCreateActivity.this.setResult(0, intent);
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 返回书社位置
		addressTv.setText(MyApplication.locationSharePre.getString("address",
				"暂无数据"));
	}

}

/**
 * Uploads the cropped icon (IMAGE_SAVE_PATH); its address becomes avatarUrl (null on failure).
 */
class UploadIconTask implements Runnable {

	private GroupCreateActivity activity;

	UploadIconTask(GroupCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first, so a failed upload leaves null instead of an earlier address.
		activity.avatarUrl = null;
		try {
			activity.avatarUrl = UserDao.uploadImage(MyActivity.IMAGE_SAVE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before the message is posted, so confirm is usable again by the time UiHandler
		// runs.
		activity.uploading = false;
		activity.uiHandler.sendEmptyMessage(100);
	}
}

/**
 * Sends groupInfo (readgroup.edit); the saved group comes back in groupDraft (null on failure).
 */
class SaveGroupTask implements Runnable {

	private GroupCreateActivity activity;

	SaveGroupTask(GroupCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first, so UiHandler can read a failed call as null.
		activity.groupDraft = null;
		try {
			activity.groupDraft = GroupDao.editGroup(activity.groupInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.uiHandler.sendEmptyMessage(102);
	}
}

/**
 * 100: the icon upload failed (server message). 102: saved: a new group opens, an edited one
 * closes this screen; or the server's message.
 */
class UiHandler extends Handler {

	private GroupCreateActivity activity;

	UiHandler(GroupCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			// On success nothing is shown, because the new picture is already on screen.
			if (activity.avatarUrl == null) {
				activity.toastMessageError(activity);
			}
			break;
		case 102:
			// Cleared before the result is checked, so confirm works again after a failure.
			activity.saving = false;
			if (activity.groupDraft == null) {
				activity.toastMessageError(activity);
			} else if (activity.groupFlag.equals("edit")) {
				activity.toastMessage(activity, "保存成功");
				activity.finish();
			} else {
				activity.toastMessage(activity, "创建成功");
				Intent intent = new Intent(activity, GroupCertainActivity.class);
				// The new group's page opens with the id the server returned, not the "0" that was
				// sent.
				intent.putExtra("groupId", activity.groupDraft.id);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		}
	}
}
