/*
 * Shows one campaign, picked by the "id" extra, and lets the user like it, share it, open its
 * donation records, and use a drop-down menu to receive books or edit it. onCreate builds the
 * views and starts CampaignDetailLoadTask on the shared thread pool. The task stores its result in
 * the campaign field and posts message 100. CampaignDetailHandler then fills the views on the main
 * thread, sets isOwner and canDelete, and builds the menu view. A tap on the like area runs
 * CampaignSupportTask, whose reply arrives as message 101 and replaces only the supporter list.
 * The share, edit and picture handlers all read the campaign field those tasks wrote.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CampaignInterestAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.CampaignDao;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.model.DonateInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.DateUtils;
import com.evvivo.h1h.utils.StretchyTextView;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.evvivo.h1h.view.custom.MyGridView;
import com.evvivo.h1h.view.custom.ShareDialog;
import com.king.photo.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConfirmDialog.ConfirmListener so the dialog opened by doEdit calls back into
 * doDialogConfirm or doDialogCancel.
 */
public class CampaignDetailActivity extends MyActivity implements ConfirmDialog.ConfirmListener{
	
	String campaignKey;
	/**
	 * Written by the load task on a pool thread and read on the main thread by the handler and the
	 * click handlers. It stays null until a load succeeds.
	 */
	CampaignInfo campaign;
	private ScrollView scrollView;//滚动主控件
	ImageView iconImage;//封面
	TextView nameText;//标题
	ImageView peopleImage;//头像
	TextView peopleText;//用户名
	TextView timeText;//时间
	TextView addressText;//地点
	RelativeLayout recordLayout;//捐赠记录
	RoundImageView recordIcon;
	TextView recordNameText;
	TextView numberText;
	TextView recordTimeText;
	private TextView recordMoreText;
	StretchyTextView detailText;//内容
	RelativeLayout pictureLayout;//图片
	LinearLayout horizontalScrollLayout;//横向控件
	/**
	 * True when the saved userId equals the campaign's user_id. Message 100 sets it, and
	 * createMoreView reads it to show the edit row.
	 */
	boolean isOwner;
	RelativeLayout interestLayout;//猜你喜欢
	MyGridView interestGrid;//列表
	CampaignInfo campaignInfo;//公益活动数据
	CampaignInterestAdapter interestAdapter;//适配器
	private RelativeLayout supportLayout;//点赞布局
	ImageView supportImage;//点赞图标
	private Button shareButton;//分享
	
	private ImageView backImage;//返回按钮
	/**
	 * Set by message 100 when the saved userId matches any organizer id. It is only ever ORed
	 * toward true. For users who are not the owner, it decides whether the more button shows.
	 */
	boolean canDelete;
	private ImageView moreImage;//更多按钮
	private PopupWindow morePopup;//更多弹出框
	/**
	 * Content of the more popup, built by createMoreView when message 100 arrives. showMoreDialog
	 * wraps it in a new PopupWindow on each open.
	 */
	View popupView;
	private RelativeLayout receiveLayout;//接收图书
	private RelativeLayout editLayout;//编辑
	
	/************ 分享 ************/
	private ShareDialog shareDialog;
	
	public static List<Bitmap> bitmaps;
	
	/************ 提示信息 ************/
	private ConfirmDialog confirmDialog;
	/**
	 * Built when the edit row is tapped and kept so that doDialogConfirm can start it once the
	 * user agrees.
	 */
	private Intent editIntent;
	
	/*************** 线程 ***************/
	Runnable loadTask = new CampaignDetailLoadTask(CampaignDetailActivity.this);
	Runnable supportTask = new CampaignSupportTask(CampaignDetailActivity.this);
	
	int pendingAction=0;
	
	/*************** 其他 ***************/
	boolean isMoreShowing=false;

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from pool
	 * threads are handled on the UI thread.
	 */
	Handler handler = new CampaignDetailHandler(this);
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		backImage = (ImageView)findViewById(R.id.back);//返回
		moreImage = (ImageView)findViewById(R.id.more);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 20);
		iconImage = (ImageView)findViewById(R.id.iconImg);
		nameText = (TextView)findViewById(R.id.nameTx);
		peopleImage = (ImageView)findViewById(R.id.peopleImg);
		peopleText = (TextView)findViewById(R.id.peopleTx);
		timeText = (TextView)findViewById(R.id.timeTx);
		addressText = (TextView)findViewById(R.id.addressTx);
		recordLayout = (RelativeLayout)findViewById(R.id.recordRt);
		recordIcon= (RoundImageView)findViewById(R.id.riconImg);
		recordNameText= (TextView)findViewById(R.id.rnameTx);
		numberText= (TextView)findViewById(R.id.numTx);
		recordTimeText= (TextView)findViewById(R.id.rtimeTx);
		recordMoreText = (TextView)findViewById(R.id.recordMoreTx);
		detailText = (StretchyTextView)findViewById(R.id.detailTx);
		pictureLayout = (RelativeLayout)findViewById(R.id.pictureRt);
		horizontalScrollLayout = (LinearLayout)findViewById(R.id.hscrollLt);
		interestLayout = (RelativeLayout)findViewById(R.id.interestRt);
		interestGrid = (MyGridView)findViewById(R.id.interestGt);
		supportLayout = (RelativeLayout)findViewById(R.id.supportRt);
		supportImage = (ImageView)findViewById(R.id.supportImg);
		shareButton = (Button)findViewById(R.id.shareBtn);
		
		// All five views go to onClick, which switches on the view id.
		backImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		supportLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		recordMoreText.setOnClickListener(this);
	
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		/* 分享数据初始化 */
		shareDialog = new ShareDialog();
		// The dialogs exist before any load, so the edit flow can use confirmDialog even if
		// loading fails.
		confirmDialog = new ConfirmDialog();
		confirmDialog.setListener(this);
		/* 检查网络 */
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(this);
		}
	}
	
	/**
	 * 加载更多界面
	 * @return
	 */
	@SuppressLint("InflateParams") final View createMoreView(){
		// Inflated without a parent because it becomes the content of a PopupWindow. The
		// SuppressLint annotation covers that.
		View view = getLayoutInflater().inflate(R.layout.pop_more_campaign, null);
		ImageView topImage;
		
		topImage = (ImageView)view.findViewById(R.id.top);//留白
		receiveLayout = (RelativeLayout)view.findViewById(R.id.receiveRt);//接收图书
		editLayout = (RelativeLayout)view.findViewById(R.id.editRt);//编辑
		
		// The owner gets the edit row and the more button. Other users never get the edit row, and
		// they see the more button only when canDelete is set. The receive row keeps its layout
		// visibility in both cases.
		if(isOwner){
			
			moreImage.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
		}else{
			editLayout.setVisibility(View.GONE);
			if(canDelete){
				moreImage.setVisibility(View.VISIBLE);
			}else{
				moreImage.setVisibility(View.GONE);
			}
		}
		
		// The alpha uses the 0 to 255 scale, so 170 is about two-thirds opaque.
		topImage.setAlpha(170);//透明度
		receiveLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		 
		return view;
	}
	
	@Override
	public void doDialogCancel(AlertDialog dialog) {
		// Cancel only closes the dialog, and editIntent is left unused.
		dialog.cancel();
	}
	
	@Override
	public void doDialogConfirm(AlertDialog dialog, String input){
		// Confirm opens the editor with the intent built in the edit case. The input argument is
		// ignored.
		dialog.cancel();
		startActivity(editIntent);
	}
	
	/**
	 * Asks before editing a campaign whose status is "1", because the prompt warns that the
	 * campaign goes offline until the resubmission is approved.
	 */
	public void doEdit(){
		confirmDialog.showDialog(CampaignDetailActivity.this, "", "在您重新提交到审核通过期间，\n本活动将临时下线，是否继续？", "取消", "继续");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.more: //更多
			// If the popup is showing, this tap closes it, and its dismiss listener clears
			// isMoreShowing.
			if(isMoreShowing){
				morePopup.dismiss();
			}else{
				showMoreDialog();
			}
			break;
		//点赞和取消点赞
		case R.id.supportRt:
			if(isNetworkConnected(this)){
				// The server applies the like or unlike, and the reply is handled as message 101.
				cachedThreadPool.execute(supportTask);
			}else{
				toastMessageNoNet(this);
			}
			break;
		case R.id.shareBtn: //分享
			// campaign is null until a load succeeds, so sharing does nothing before then.
			if(campaign == null){
				break;
			}
			// The share fields belong to the base activity. The image is a fixed address, not the
			// campaign cover.
			shareUrl = campaign.share_url;
			shareTitle = campaign.title;
			shareText = campaign.content;
			shareImg = "http://api.bookclub.example/Public/Home/images/llo.png";
			shareDialog.showWebShare(this, shareTitle, shareText, shareUrl, shareImg);
			break;
		
		//编辑
		case R.id.editRt:
			// This row exists only inside the popup, so morePopup is always set when the case
			// runs.
			morePopup.dismiss();
			editIntent = new Intent(CampaignDetailActivity.this,CampaignCreateActivity.class);
			editIntent.putExtra("id", getIntent().getStringExtra("id"));
			//****************公益活动编辑传值********************
			Bundle bundle = new Bundle();
			// The whole campaign goes to the editor as a Serializable so it can fill in its
			// fields, together with type "edit".
			bundle.putSerializable("campaign", campaign);
			editIntent.putExtras(bundle);
			editIntent.putExtra("type", "edit");
			// Status "1" goes through the confirmation in doEdit, and any other status opens the
			// editor directly. status must be non-null, because equals is called on it.
			if(campaign.status.equals("1")){
				doEdit();
			}else{
				startActivity(editIntent);
			}
			break;
		//接收图书
		case R.id.receiveRt:
			morePopup.dismiss();
			Intent receiveIntent = new Intent(CampaignDetailActivity.this,CampaignReceiveActivity.class);
			receiveIntent.putExtra("id", getIntent().getStringExtra("id"));
			// Type "campaign" sets the receive screen's title and tags its scanner intent with
			// enter "campaign".
			receiveIntent.putExtra("type", "campaign");
			startActivity(receiveIntent);
			break;
			
		case R.id.recordMoreTx:
			// The donation record screen loads every record page for the same campaign id.
			Intent intent = new Intent(CampaignDetailActivity.this,CampaignDonateRecordActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_detail);
		/* 加载Share SDK */
		ShareSDK.initSDK(this);
		initViews();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	
	/**
	 * 显示更多对话框
	 */
	@SuppressWarnings("deprecation")
	public void showMoreDialog(){
		// A new focusable popup is made on each open. The empty BitmapDrawable background lets an
		// outside tap or the back key close it.
		morePopup = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setOnDismissListener(new CampaignMoreDismissListener(this));
		morePopup.showAsDropDown(moreImage, 0, 0);
		isMoreShowing = true;
	}

}

/**
 * Keeps isMoreShowing in step with the popup, however the popup closes.
 */
class CampaignMoreDismissListener implements PopupWindow.OnDismissListener {

	private CampaignDetailActivity activity;

	CampaignMoreDismissListener(CampaignDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.isMoreShowing = false;
	}
}

/**
 * activity.info for the "id" the screen came with.
 */
class CampaignDetailLoadTask implements Runnable {

	private CampaignDetailActivity activity;

	CampaignDetailLoadTask(CampaignDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Only the id is filled in the query.
			CampaignInfo query = new CampaignInfo();
			query.id = activity.getIntent().getStringExtra("id");
			// On an exception, campaign keeps its earlier value (null on the first load). Message
			// 100 is sent either way, and the handler reports a null campaign as an error.
			activity.campaign = CampaignDao.getCampaignInfo(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * activity.support: likes the campaign, or takes the like back; the answer is the campaign.
 */
class CampaignSupportTask implements Runnable {

	private CampaignDetailActivity activity;

	CampaignSupportTask(CampaignDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// result stays null on an exception, which lets the handler tell a failure from a success.
		CampaignInfo result = null;
		try {
			CampaignInfo query = new CampaignInfo();
			query.id = activity.getIntent().getStringExtra("id");
			result = CampaignDao.supportCampaign(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.obtainMessage(101, result).sendToTarget();
	}
}

/**
 * 100: shows the loaded campaign; 101: shows who likes it after a like.
 */
class CampaignDetailHandler extends Handler {

	private CampaignDetailActivity activity;

	CampaignDetailHandler(CampaignDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		CampaignDetailActivity a = activity;
		// 101 refreshes only the supporters. Any other code, which the load sends as 100, redraws
		// the whole campaign.
		if (msg.what == 101) {
			if (msg.obj == null) {
				a.toastMessageError(a);
				return;
			}
			// A like can finish before the load does, and then there is no campaign to update yet.
			if (a.campaign == null) {
				return;
			}
			// Only supports is taken from the reply. The rest of the loaded campaign is kept.
			a.campaign.supports = ((CampaignInfo) msg.obj).supports;
			showSupports();
			return;
		}
		if (a.campaign == null) {
			a.toastMessageError(a);
			return;
		}
		CampaignInfo c = a.campaign;
		// The signed-in user's id from shared preferences, with an empty default.
		String userId = MyApplication.userSharePre.getString("userId", "");
		a.imageLoader01.displayImage(c.image1, a.iconImage, a.displayImageOptionsBookList);
		a.nameText.setText(c.title);
		a.imageLoader01.displayImage(c.avatar, a.peopleImage, a.displayImageOptionsIcon);
		a.peopleText.setText(c.nickname);
		// start_time and end_time are strings parsed as longs. A non-numeric value throws
		// NumberFormatException here, on the main thread.
		a.timeText.setText(DateUtils.format(Long.valueOf(c.start_time)) + " - " + DateUtils.format(Long.valueOf(c.end_time)));
		a.addressText.setText(c.city + " " + c.position + " " + c.address);
		a.detailText.setText(c.content);
		// 最近一次捐赠
		if (c.donateList != null && c.donateList.size() > 0) {
			DonateInfo donate = c.donateList.get(0);
			a.recordLayout.setVisibility(View.VISIBLE);
			a.imageLoader01.displayImage(donate.image, a.recordIcon, a.displayImageOptionsIcon);
			a.recordNameText.setText(donate.donate_user_name);
			a.numberText.setText("捐赠了" + donate.number + "本书");
			a.recordTimeText.setText(DateUtils.formatTime(Long.valueOf(donate.create_time)));
		} else {
			a.recordLayout.setVisibility(View.GONE);
		}
		// 图片：点一张在相册里看
		c.images = new ArrayList<ImageItem>();
		for (String image : new String[] { c.image1, c.image2, c.image3, c.image4 }) {
			if (image != null && !"".equals(image)) {
				ImageItem item = new ImageItem();
				item.imagePath = image;
				c.images.add(item);
			}
		}
		// Cleared first so a reload does not add a second row of thumbnails.
		a.horizontalScrollLayout.removeAllViews();
		for (int i = 0; i < c.images.size(); i++) {
			ImageView picture = new ImageView(a);
			a.imageLoader01.displayImage(c.images.get(i).imagePath, picture, a.displayImageOptionsBookList);
			// Each thumbnail keeps its index into images, and the gallery opens at that picture.
			picture.setOnClickListener(new CampaignPictureClickListener(a, i));
			// 200 by 200 raw pixels, since LayoutParams takes pixel sizes.
			a.horizontalScrollLayout.addView(picture, new LinearLayout.LayoutParams(200, 200));
		}
		a.pictureLayout.setVisibility(c.images.isEmpty() ? View.GONE : View.VISIBLE);
		a.isOwner = userId.equals(c.user_id);
		// canDelete turns true when any organizer id matches. Because the loop ORs, a later
		// mismatch never clears it. organizers must be non-null.
		for (UserData organizer : c.organizers) {
			a.canDelete |= userId.equals(organizer.id);
		}
		// Built only now because createMoreView needs isOwner and canDelete.
		a.popupView = a.createMoreView();
		showSupports();
	}

	/**
	 * The avatars of the users who like it; the like icon is selected when the user is one.
	 */
	private void showSupports() {
		String userId = MyApplication.userSharePre.getString("userId", "");
		boolean supported = false;
		// supported ends up true if any supporter's id matches the saved userId.
		for (UserData user : activity.campaign.supports) {
			supported |= userId.equals(user.id);
		}
		activity.supportImage.setSelected(supported);
		// The supporter grid is hidden when no one has liked the campaign.
		activity.interestLayout.setVisibility(activity.campaign.supports.isEmpty() ? View.GONE : View.VISIBLE);
		// A new adapter is made each time, because message 101 brings a new supports list object.
		activity.interestAdapter = new CampaignInterestAdapter(activity, activity.campaign.supports);
		activity.interestGrid.setAdapter(activity.interestAdapter);
	}
}

/**
 * Opens the campaign's pictures at the tapped one.
 */
class CampaignPictureClickListener implements View.OnClickListener {

	private CampaignDetailActivity activity;
	private int index;

	CampaignPictureClickListener(CampaignDetailActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, GalleryActivity.class);
		// The whole campaign goes as an extra, and ID is the start index into the images list
		// built by message 100.
		intent.putExtra("campaign", activity.campaign);
		intent.putExtra("ID", index);
		activity.startActivity(intent);
	}
}
