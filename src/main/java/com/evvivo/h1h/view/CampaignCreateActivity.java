/*
 * First step of creating or editing a campaign: a title, an introduction with a live character
 * count, and up to four pictures. The picked pictures live in the static Bimp.tempSelectBitmap
 * list, which this screen shares with the camera result, the album screen and the gallery;
 * onRestart refreshes the grid so that additions made elsewhere show up. On confirm,
 * CampaignUploadTask uploads the pictures on the thread pool and fills campaignInfo.
 * CampaignCreateHandler then passes that campaign and the "type" extra on to
 * CampaignCreateNextActivity. In create mode an unfinished title and introduction can be kept in
 * MyApplication.campaignSharePre and are filled back in on the next visit; leaving with text in a
 * field asks whether to keep them.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CampaignPictureAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.evvivo.h1h.view.custom.DialogActionSheet;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;

import java.util.ArrayList;

public class CampaignCreateActivity extends MyActivity implements ConfirmDialog.ConfirmListener {
	
	/**
	 * Decoded from the add-picture drawable in loadData. Because it is static, one bitmap is
	 * shared by every instance and is replaced each time this screen loads.
	 */
	public static Bitmap bimap;
	
	private ImageView backView;
	private TextView titleView;
	EditText titleEdit,introduceEdit;
	TextView numTextView;
	private GridView pictureGrid;
	private Button confirmButton;
	
	private CampaignPictureAdapter pictureAdapter;
	
	CharSequence draftText;
	
	String draftTitle;
	
	/**
	 * Null in create mode until CampaignUploadTask makes one; in edit mode it is the campaign from
	 * the "campaign" extra.
	 */
	CampaignInfo campaignInfo;
	
	private ConfirmDialog saveDialog;
	
	Runnable uploadRunnable = new CampaignUploadTask(this);
	Handler handler = new CampaignCreateHandler(this);
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.titleTx);
		titleEdit = (EditText) findViewById(R.id.titleEt);
		introduceEdit = (EditText) findViewById(R.id.introduceEt);
		numTextView = (TextView) findViewById(R.id.numTx);
		pictureGrid = (GridView) findViewById(R.id.pictureGt);
		confirmButton = (Button) findViewById(R.id.confirmBtn);
		
		backView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		introduceEdit.addTextChangedListener(new IntroduceTextWatcher(this));
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		saveDialog = new ConfirmDialog();
		saveDialog.setListener(this);
		
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
		
		
		pictureGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pictureAdapter = new CampaignPictureAdapter(this);
		pictureAdapter.refresh();
        pictureGrid.setAdapter(pictureAdapter);
        
        pictureGrid.setOnItemClickListener(new PictureItemClickListener(this));
        
        // The "type" extra must be present; any value other than "create" is treated as editing.
        if(getIntent().getStringExtra("type").equals("create")){
        	titleView.setText("发布活动");
        	
        	// Only non-empty saved values are written back, so an empty draft leaves the fields as
        	// laid out.
        	if (!"".equals(MyApplication.campaignSharePre.getString("title", ""))) {
        		titleEdit.setText(MyApplication.campaignSharePre.getString("title", ""));
			}
        	
        	if (!"".equals(MyApplication.campaignSharePre.getString("introduce", ""))) {
        		introduceEdit.setText(MyApplication.campaignSharePre.getString("introduce", ""));
			}
        }else{
        	titleView.setText("编辑活动");
        	
        	// When type is not "create", the campaign to edit must come in the "campaign" extra.
        	campaignInfo = (CampaignInfo) getIntent().getSerializableExtra("campaign");
        	titleEdit.setText(campaignInfo.title);
        	introduceEdit.setText(campaignInfo.content);
        	
        }
	}

	/**
	 * 提交活动
	 */
	private void submitCampaign() {
		// Only connectivity is checked here; onClick has already checked the fields.
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(uploadRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}
	
	/**
	 * 选择图片来源
	 */
	public void changeIcon() {
		new DialogActionSheet(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", DialogActionSheet.SheetItemColor.Blue, new TakePhotoListener(this))
				.addSheetItem("从相机选择", DialogActionSheet.SheetItemColor.Blue, new PickAlbumListener(this)).show();
	}

	/**
	 * Discarding empties campaignSharePre, so the next create starts blank, and then leaves the
	 * screen.
	 */
	@Override
	public void doDialogCancel(AlertDialog dialog) {
		dialog.cancel();
		MyApplication.campaignSharePre.edit().clear().commit();
		finish();
	}

	@Override
	public void doDialogConfirm(AlertDialog dialog, String text) {
		// Keeping writes both fields, even an empty one, so that loadData can refill them on the
		// next create. commit finishes writing before finish runs.
		MyApplication.campaignSharePre.edit()
				.putString("title", titleEdit.getText().toString())
				.putString("introduce", introduceEdit.getText().toString())
				.commit();
		dialog.cancel();
		finish();
	}
	
	/**
	 * 保存
	 */
	public void doSave() {
		// The answer arrives in doDialogCancel or doDialogConfirm, and both of them end the
		// screen.
		saveDialog.showDialog(this, "",
				"是否保存以供下次编辑使用", "放弃", "保存");
	}
	
	public String getString(String s) {  
        String rs = null; 
        
        if(s == null){
        	rs = "";
        } else {
        	for(int i=s.length()-1;i>0;i--){
        		s.charAt(i);
        	}
        }
        
        return rs;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 is the camera, and the bitmap is the small image the camera returns in the
			// "data" extra. A photo is kept only while fewer than four pictures are picked: with
			// three it becomes the fourth, and with four it is dropped.
			if (Bimp.tempSelectBitmap.size() < 4 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				// CampaignUploadTask uploads from imagePath, so it has to name the file saved just
				// above under the current time in milliseconds.
				takePhoto.imagePath = FileUtils.SDPATH + fileName + ".JPEG";
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// Leaving with both fields empty skips the keep-draft question.
			if ("".equals(titleEdit.getText().toString())
					&& "".equals(introduceEdit.getText().toString())) {
				finish();
			}else{
				doSave();
			}
			break;
		case R.id.confirmBtn:
			// Checked in the order title, introduction, pictures; only the message for the first
			// missing item is shown.
			if(!"".equals(titleEdit.getText().toString())){
				if (!"".equals(introduceEdit.getText().toString())) {
					if (Bimp.tempSelectBitmap.size() != 0) {
						submitCampaign();
					}else{
						toastMessage(this, "请至少选择一张图片");						
					}
				}else{
					toastMessage(this, "请输入合适的简介");					
				}
			}else{
				toastMessage(this, "请输入合适的标题");
			}
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_campaign_create);
		
		initViews();
		loadData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same empty check as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if ("".equals(titleEdit.getText().toString())
					&& "".equals(introduceEdit.getText().toString())) {
				finish();
			}else{
				doSave();
			}
        }
        // true is returned for every key code, so the default key handling is skipped for all
        // keys, not only back.
        return true;
	}
	
	@Override
	protected void onRestart() {
		// Pictures added by the camera result or on other screens show up because the adapter is
		// refreshed when the screen comes back.
		pictureAdapter.refresh();
		super.onRestart();
	}
	
}

/**
 * 拍照：相机的结果回到 onActivityResult（请求码 1）
 */
class TakePhotoListener implements DialogActionSheet.OnSheetItemClickListener {

	private CampaignCreateActivity activity;

	TakePhotoListener(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(int which) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
	}
}

/**
 * 从相册选择：选中的图片进入 Bimp.tempSelectBitmap
 */
class PickAlbumListener implements DialogActionSheet.OnSheetItemClickListener {

	private CampaignCreateActivity activity;

	PickAlbumListener(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(int which) {
		activity.startActivity(new Intent(activity, PictureImageFileActivity.class));
	}
}

/**
 * Uploads the picked pictures into image1..image4 and takes title and introduction into
 * campaignInfo (a new one when creating).
 */
class CampaignUploadTask implements Runnable {

	private CampaignCreateActivity activity;

	CampaignUploadTask(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// In create mode the campaign is made here, on the worker thread, and the handler then
		// passes it on.
		if (activity.campaignInfo == null) {
			activity.campaignInfo = new CampaignInfo();
		}
		CampaignInfo campaign = activity.campaignInfo;
		campaign.title = activity.titleEdit.getText().toString();
		campaign.content = activity.introduceEdit.getText().toString();
		String[] images = new String[4];
		boolean uploaded = true;
		try {
			// Stops after four pictures or at the first upload that returns null. For example,
			// with three pictures and a null second upload, images[0] holds the first result,
			// images[1] and images[2] stay null, and message 101 is sent.
			for (int i = 0; i < Bimp.tempSelectBitmap.size() && i < 4 && uploaded; i++) {
				images[i] = UserDao.uploadImage(Bimp.tempSelectBitmap.get(i).imagePath);
				uploaded = images[i] != null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploaded = false;
		}
		// All four fields are overwritten, so slots past the picked count, or past a failed
		// upload, become null.
		campaign.image1 = images[0];
		campaign.image2 = images[1];
		campaign.image3 = images[2];
		campaign.image4 = images[3];
		activity.handler.sendEmptyMessage(uploaded ? 100 : 101);
	}
}

/**
 * 100: on to the second step with the campaign; 101: the upload failed.
 */
class CampaignCreateHandler extends Handler {

	private CampaignCreateActivity activity;

	CampaignCreateHandler(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100) {
			// The next step reads "type" and "campaign" as well. In create mode it takes this
			// campaign, with its title, content and pictures, from the extra.
			Intent intent = new Intent(activity, CampaignCreateNextActivity.class);
			intent.putExtra("type", activity.getIntent().getStringExtra("type"));
			intent.putExtra("campaign", activity.campaignInfo);
			activity.startActivity(intent);
		} else {
			activity.toastMessageError(activity);
		}
	}
}

/**
 * 简介字数
 */
class IntroduceTextWatcher implements TextWatcher {

	private CampaignCreateActivity activity;

	IntroduceTextWatcher(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts characters. Because the watcher is added in initViews before loadData sets the
		// text, a restored draft or edited campaign also shows its count.
		activity.numTextView.setText(String.valueOf(s.length()));
	}
}

/**
 * The last cell (the "add" picture) chooses the source; a picture opens the gallery at it.
 */
class PictureItemClickListener implements AdapterView.OnItemClickListener {

	private CampaignCreateActivity activity;

	PictureItemClickListener(CampaignCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell follows the pictures, so its position equals the picture count: with two
		// pictures, positions 0 and 1 open the gallery and position 2 picks a source.
		if (position == Bimp.tempSelectBitmap.size()) {
			activity.changeIcon();
		} else {
			CampaignInfo pictures = new CampaignInfo();
			// A new list is built from the shared one, so the gallery gets the pictures as they
			// stand at the tap.
			pictures.images = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);
			Intent intent = new Intent(activity, GalleryActivity.class);
			intent.putExtra("campaign", pictures);
			// ID is the tapped picture's index in that list.
			intent.putExtra("ID", position);
			activity.startActivity(intent);
		}
	}
}
