package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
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
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.evvivo.h1h.view.custom.DialogActionSheet;
import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;

public class CampaignCreateActivity extends MyActivity implements ConfirmDialog.ConfirmListener {
	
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
        
        // The "type" extra must be present. A missing extra throws here. Any value other than
        // "create" takes the edit path.
        if(getIntent().getStringExtra("type").equals("create")){
        	titleView.setText("发布活动");
        	
        	// In create mode, a draft saved by doDialogConfirm is restored. Empty stored values
        	// leave the fields untouched.
        	if (!"".equals(MyApplication.campaignSharePre.getString("title", ""))) {
        		titleEdit.setText(MyApplication.campaignSharePre.getString("title", ""));
			}
        	
        	if (!"".equals(MyApplication.campaignSharePre.getString("introduce", ""))) {
        		introduceEdit.setText(MyApplication.campaignSharePre.getString("introduce", ""));
			}
        }else{
        	titleView.setText("编辑活动");
        	
        	// Edit mode requires a "campaign" extra. A missing one fails on the next line.
        	campaignInfo = (CampaignInfo) getIntent().getSerializableExtra("campaign");
        	titleEdit.setText(campaignInfo.title);
        	introduceEdit.setText(campaignInfo.content);
        	
        }
	}

	/**
	 * 提交活动
	 */
	private void submitCampaign() {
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

	@Override
	public void doDialogCancel(AlertDialog dialog) {
		dialog.cancel();
		// "放弃" discards the draft by clearing every key in campaignSharePre, not only title and
		// introduce.
		MyApplication.campaignSharePre.edit().clear().commit();
		finish();
	}

	@Override
	public void doDialogConfirm(AlertDialog dialog, String text) {
		// "保存" stores both fields so the next create session can restore them in loadData.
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
			// Only request code 1 is handled. -1 is Activity.RESULT_OK. Photos stop being added
			// once 4 are selected.
			if (Bimp.tempSelectBitmap.size() < 4 && resultCode == -1) {
				// The current time in milliseconds is the file name, so the stored path is SDPATH
				// + "<millis>.JPEG".
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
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
			// With both fields empty there is nothing to keep, so the screen closes without
			// asking.
			if ("".equals(titleEdit.getText().toString())
					&& "".equals(introduceEdit.getText().toString())) {
				finish();
			}else{
				doSave();
			}
			break;
		case R.id.confirmBtn:
			// Checks run in the order title, introduction, then at least one picture. Only the
			// first failure is shown.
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
		// Back follows the same rule as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if ("".equals(titleEdit.getText().toString())
					&& "".equals(introduceEdit.getText().toString())) {
				finish();
			}else{
				doSave();
			}
        }
        // true is returned for every key code, so no key event reaches the default handling.
        return true;
	}
	
	@Override
	protected void onRestart() {
		// Refresh the grid when returning, because Bimp.tempSelectBitmap is shared and may change
		// while this screen is stopped.
		pictureAdapter.refresh();
		super.onRestart();
	}
	
}
