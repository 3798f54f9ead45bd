/*
 * Serves as the current user's home screen. It loads the profile and seller order counts in the
 * background, shows the nickname, avatar, wallet balance and a badge on the sold-books row, and
 * routes each tapped item to its screen or to a web share dialog. onCreate initializes ShareSDK,
 * binds the views and calls loadData. onRestart calls loadData again, so returning here refreshes
 * the data. loadData starts two tasks in parallel on the shared pool; both write request fields
 * into the same userQuery object. Each task posts its own message code, 100 or 106, so uiHandler
 * only updates the part that task loaded.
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

import cn.sharesdk.framework.ShareSDK;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.custom.ShareDialog;

public class MineActivity extends MyActivity{
	
	/** 初始化 */
	private void onGroupMoreClick() {
		avatarImg = (ImageView) findViewById(R.id.iconImg);
		nameText = (TextView) findViewById(R.id.nameTx);
		messageBtn = (ImageView) findViewById(R.id.messageImg);
		settingBtn = (ImageView) findViewById(R.id.settingImg);
		walletText = (TextView) findViewById(R.id.walletTx);
		
		releaseLayout = (RelativeLayout) findViewById(R.id.releaseRt);
		buyLayout = (RelativeLayout) findViewById(R.id.buyRt);
		
		saleLayout = (RelativeLayout) findViewById(R.id.saleRt);
		saleBadge = (ImageView) findViewById(R.id.saleNumNewImg);
		borrowLayout = (RelativeLayout) findViewById(R.id.borrowRt);
		shareLayout = (RelativeLayout) findViewById(R.id.shareRt);
		recommendLayout = (RelativeLayout) findViewById(R.id.recommendRt);
		
		avatarImg.setOnClickListener(this);
		nameText.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		walletText.setOnClickListener(this);
		releaseLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		saleLayout.setOnClickListener(this);
		borrowLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
	}
	
	/** 自动加载用户信息 */
	private void loadData(){
		// Each load replaces the share helper and both query and result objects. If the profile
		// request throws, userInfo stays this empty UserData, and the click handlers read it until
		// a later load succeeds.
		shareHelper = new ShareDialog();
		userQuery = new UserData();
		userInfo = new UserData();
		// Without a network neither task runs, and the views keep whatever they showed before.
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(loadUserTask);
			cachedThreadPool.execute(loadOrderTask);
		}else{
			toastMessageNoNet(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {
			case R.id.iconImg:
			// The icon and the name share one case. Profile fields are read from userInfo at tap
			// time, so a tap before the profile load finishes passes the fields of the empty
			// placeholder.
			case R.id.nameTx:{
				intent = new Intent(this, MineDataActivity.class);
				intent.putExtra("id", userInfo.id);
				intent.putExtra("nickname", userInfo.nickname);
				intent.putExtra("avatar", userInfo.avatar);
				intent.putExtra("brief", userInfo.brief);
				startActivity(intent);
				}
				break;
			case R.id.releaseRt:
				strActivity(MineActivity.this, MineBookActivity.class);
				break;
			case R.id.borrowRt:
				strActivity(MineActivity.this, MineBorrowRecordActivity.class);
				break;
			case R.id.messageImg:
				strActivity(MineActivity.this, SystemMessageActivity.class);
				break;
			case R.id.settingImg:{
				intent = new Intent(this, SettingActivity.class);
				bundle = new Bundle();
				// The whole profile object is passed under "user", which requires UserData to be
				// Serializable.
				bundle.putSerializable("user", userInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				}
				break;
			case R.id.walletTx:
				strActivity(MineActivity.this, WalletActivity.class);
				break;
			case R.id.saleRt:{
				intent = new Intent(this, BuyOrSaleBookActivity.class);
				// Buy and sale open the same screen, and the "type" extra selects the list: "sale"
				// here, "buy" below.
				intent.putExtra("type", "sale");
				startActivity(intent);
				}
				break;
			case R.id.buyRt:{
				intent = new Intent(this, BuyOrSaleBookActivity.class);
				intent.putExtra("type", "buy");
				startActivity(intent);
				}
				break;
			case R.id.shareRt:
				strActivity(MineActivity.this, ShareBookActivity.class);
				break;
			case R.id.recommendRt:
				// The share fields are reassigned on every tap and then handed straight to the
				// dialog as title, text, link and image.
				shareUrl = "http://api.bookshare.example/Html/download";
				shareTitle = "悦读坊-图书共享引导者";
				shareText = "我一本书，你一本书，交换阅读，我们都读2本书，秘密就在这里";
				shareImg = "http://api.bookshare.example/Public/Home/images/llo.png";
				shareHelper.showWebShare(this, shareTitle, shareText, shareUrl, shareImg);
				break;
			default:
				break;
		}
	}
	/** 用户信息 */
	Runnable loadUserTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Sets only the id field of the shared query object, while loadOrderTask sets
				// buyer and seller on the same object.
				userQuery.id = MyApplication.userSharePre.getString("userId", "");
				userInfo = UserDao.getUserInfo(userQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(100);
		}
	};
	
	/** 买卖书籍记录（用于更新我卖出的书） */
	Runnable loadOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Buyer is cleared and seller is set to the current user, so the counts cover
				// orders where this user is the seller.
				userQuery.buyer = "";
				userQuery.seller = MyApplication.userSharePre.getString("userId", "");
				orderStats = UserDao.getUserOrderCount(userQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A distinct code (106) lets the handler update only the badge, independent of when
			// the profile task finishes.
			uiHandler.sendEmptyMessage(106);
		}
	};
	
	/** 更新界面 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
					if(userInfo != null){
						nameText.setText(userInfo.nickname);
						ImageLoader.loadImageWithPlaceholder(MineActivity.this, userInfo.avatar, avatarImg, R.drawable.default_icon);
						// A zero or empty balance ("0", "0.00" or "") shows the plain wallet
						// label. Any other value is appended after a space; for example, an
						// account of "12.50" shows the label followed by " 12.50".
						if(userInfo.account.equals("0") || userInfo.account.equals("0.00") || userInfo.account.equals("")){
							walletText.setText("钱包");
						}else{
							walletText.setText("钱包 "+userInfo.account);
						}
					}
					break;
				case 106:
					if(orderStats != null){
						// The three counts arrive as strings and are parsed here; a non-numeric
						// value makes Integer.valueOf throw.
						int payCount = Integer.valueOf(orderStats.wait_pay_count);
						int deliverCount = Integer.valueOf(orderStats.wait_deliver_count);
						int confirmCount = Integer.valueOf(orderStats.wait_confirm_count);
						// The badge appears when any count is nonzero. For example, pay 0, deliver
						// 1 and confirm 0 sum to 1, so the badge is shown; only all three at zero
						// hide it.
						if(payCount+deliverCount+confirmCount == 0){
							saleBadge.setVisibility(View.GONE);
						}else{
							saleBadge.setVisibility(View.VISIBLE);
						}
					}
					break;
	
				default:
					break;
			}
		}
	};
	/**
	 * userInfo holds the profile result, userQuery carries the request fields for both tasks, and
	 * orderStats holds the order counts.
	 */
	private UserData userInfo;
	private UserData userQuery;
	private UserData orderStats;
	private ShareDialog shareHelper;
	
	/** 头像 */
	private ImageView avatarImg;
	/** 昵称 */
	private TextView nameText;
	/** 消息 */
	private ImageView messageBtn;
	/** 设置 */
	private ImageView settingBtn;
	/** 钱包 */
	private TextView walletText;
	/** 发布 */
	private RelativeLayout releaseLayout;
	/** 购买 */
	private RelativeLayout buyLayout;
	/** 售出 */
	private RelativeLayout saleLayout;
	/** 售出书籍--通告 */
	private ImageView saleBadge;
	/** 借阅 */
	private RelativeLayout borrowLayout;
	/** 分享 */
	private RelativeLayout shareLayout;
	/** 推荐 */
	private RelativeLayout recommendLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		ShareSDK.initSDK(this);
		onGroupMoreClick();
		loadData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}

}
