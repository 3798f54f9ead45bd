/*
 * Acts as the splash, first-run guide and login entry point. On first launch it shows a two-image
 * guide whose last page has a begin button; otherwise it goes straight to the login flow. A saved
 * session auto-logs in: loadUserRunnable posts 101, the profile is stored, and delayRunnable posts
 * 100 to open MainActivity. Without a saved session, a full-screen login dialog appears after one
 * second, offering WeChat or mobile login. WeChat results come back from ShareSDK through
 * UIHandler as codes 2–5 to handleMessage; code 2 runs thirdLoginRunnable, whose message 102
 * either leads to mobile binding or stores the profile and opens MainActivity. The workers share
 * userData and registerUser with the handler.
 */
package com.evvivo.h1h.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.CircleFlowIndicator;
import com.evvivo.h1h.view.custom.ViewFlow;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 闪屏/登录
 */
public class FirstShowActivity extends MyActivity implements Handler.Callback,PlatformActionListener{
	/**
	 * Static reference to the most recent instance, set in initData.
	 */
	public static FirstShowActivity firstInstance = null;
	private FrameLayout guideLayout;
	private LinearLayout loginLayout;
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	private RelativeLayout wechatLayout,mobileLayout;
	private Dialog loginDialog;
	
	private UserData userData,registerUser;
	/**
	 * loginFrom becomes "wx" when WeChat is chosen. The third* fields are filled in onComplete and
	 * saved to preferences in handleMessage case 2.
	 */
	private String loginFrom = "",thirdOpenId,thirdNick,thirdAvatar;
	/**
	 * Two guide pages; GuideAdapter shows the begin button only at index 1, the last page.
	 */
	private int[] guideImages = new int[] { R.drawable.image_guide1, R.drawable.image_guide2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_show);
		// The Baidu map SDK is initialized before startLocation runs at the end of onCreate.
		SDKInitializer.initialize(getApplicationContext());
		ShareSDK.initSDK(this);
		onGroupMoreClick();
		
		initData();
		startLocation();
	}

	private void onGroupMoreClick() {
		loginLayout = (LinearLayout) findViewById(R.id.loginLt);
		guideLayout = (FrameLayout) findViewById(R.id.viewpagerFt);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		
	}
	
	private void loginWithPlatform(Platform platform) {
		// 取消之前授权信息（如果存在），之后再重新进行验证。实质上，是将授权信息从程序中删除，而非取消针对应用的授权
		if (platform.isValid()) {
			platform.removeAccount();
		}
		platform.setPlatformActionListener(this);
		// Starts the user-info request. Its outcome comes back through this activity's onComplete,
		// onError or onCancel.
		platform.showUser(null);
	}
	
	private void sendLoginResult(String userName) {
		// Sent through UIHandler to this class's Handler.Callback handleMessage, not to the
		// handler field, so codes 2–5 are kept apart from the field's codes 100–104.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = userName;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// QQ takes the id stored by the platform. Any other source, WeChat here, reads "unionid"
		// from the response map, which must contain it or toString throws.
		if("qq".equals(loginFrom)){
			thirdOpenId = platform.getDb().getUserId();
		}else{
			thirdOpenId = res.get("unionid").toString();
		}
		
		thirdNick = platform.getDb().getUserName();
		thirdAvatar = platform.getDb().getUserIcon();
		
		// Only the user-info action triggers the success toast and then the login message. The
		// third-party fields above are set for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(5, this);
			
			if("qq".equals(loginFrom)){
				sendLoginResult(platform.getName());
			}else{
				sendLoginResult(platform.getName());
			}
		}
		
		System.out.println(res);
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Failures of other actions are only printed.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(4, this);
		}
		t.printStackTrace();
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(3, this);
		}
	}
	
	/**
	 * Handles codes posted through UIHandler and returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2: // 开始登录
			Toast.makeText(this, R.string.logining, Toast.LENGTH_SHORT).show();
			
			// The third-party identity is saved before the network check, so it is stored even
			// when the device is offline.
			MyApplication.thirdSharePre.edit().putString("openId", thirdOpenId).putString("nick", thirdNick)
					.putString("avatar", thirdAvatar).putString("from", loginFrom).commit();
			
			//第三方注册或登录
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(thirdLoginRunnable);
			}else{
				toastMessageNoNet(this);
			}
			break;
		case 3: // 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
			break;
		case 4: // 授权失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_ERROR--------");
			break;
		case 5: // 授权成功
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
			break;
		}
		return false;
	}

	/*
	 * 第三方注册或登录
	 */
	Runnable thirdLoginRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// registerUser is created in initData or by the guide's begin button, and
				// thirdOpenId was set in onComplete before code 2 started this runnable. If the
				// call throws, userData keeps its earlier value.
				registerUser.third_openId = thirdOpenId;
				userData = UserDao.loginSync(registerUser);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 102 is posted whether the login call returned or threw.
			handler.sendEmptyMessage(102);
		}
	};
	
	private void initData() {
		firstInstance = this;
		// 是否是第一次登陆
		if (MyApplication.firstSharePre.getBoolean("isfirstSearch", true)) {
			guideLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);

			viewFlow.setmSideBuffer(guideImages.length); // 实际图片数量
			viewFlow.setAdapter(new GuideAdapter());
			viewFlow.setFlowIndicator(flowIndicator);
			viewFlow.setSelection(0); // 设置初始位置
		} else {
			guideLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			
			registerUser = new UserData();
			
			// 自动登录
			if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
				if (isNetworkConnected(FirstShowActivity.this)) {
					cachedThreadPool.execute(loadUserRunnable);
				}else{
					toastMessageNoNet(FirstShowActivity.this);
				}
			} else {
				// 进入登录选择
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Waits one second on the splash before message 104 opens the login
							// dialog.
							Thread.sleep(1000);
							handler.sendEmptyMessage(104);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Message 101 is sent after autoLogin returns or fails. The handler shows the login dialog if the
	 * result is null.
	 */
	Runnable loadUserRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If autoLogin throws, userData stays as it was (null unless set earlier), and
				// message 101 then shows the login dialog.
				userData = UserDao.autoLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(101);
		}
	};

	Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Keeps the splash up for two seconds after a successful auto-login before message
				// 100 opens MainActivity.
				Thread.sleep(2000);
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Finishing removes the splash from the back stack.
				startActivity(new Intent(FirstShowActivity.this, MainActivity.class));
				finish();
				break;

			case 101:// 自动登录
				if (userData != null) {
					// Saves the returned profile and sets isLogin so the next launch auto-logs in
					// again; isCheck is reset to false.
					MyApplication.userSharePre.edit().putString("userId", userData.id)
							.putString("mobile", userData.mobile)
							.putString("token", userData.token)
							.putString("account", userData.account)
							.putString("nickname", userData.nickname)
							.putString("avatar", userData.avatar)
							.putString("city", userData.city)
							.putString("base_fee", userData.base_fee)
							.putString("step_fee", userData.step_fee)
							.putBoolean("isLogin", true)
							.putBoolean("isCheck", false).commit();

					if (isNetworkConnected(FirstShowActivity.this)) {
						cachedThreadPool.execute(delayRunnable);
					}else{
						toastMessageNoNet(FirstShowActivity.this);
					}
				} else {
					// A failed or thrown auto-login falls back to manual login.
					showLoginDialog();
				}
				break;

			case 102:// 第三方登录
				if (userData == null) {
					toastMessageError(FirstShowActivity.this);
				} else {
					// When the server reports no user for this third-party id, the user is sent to
					// bind a mobile number with type "login", and this activity stays open.
					if (userData.info.equals("未找到该用户！")) {
						Intent intent = new Intent(FirstShowActivity.this, BindMobileActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
					} else {
						// Same profile write as auto-login, plus im_token.
						MyApplication.userSharePre.edit().putString("mobile", userData.mobile)
								.putString("userId", userData.id)
								.putString("token", userData.token)
								.putString("im_token", userData.im_token)
								.putString("account", userData.account)
								.putString("nickname", userData.nickname)
								.putString("avatar", userData.avatar)
								.putString("city", userData.city)
								.putString("base_fee", userData.base_fee)
								.putString("step_fee", userData.step_fee)
								.putBoolean("isLogin", true)
								.putBoolean("isCheck", false).commit();
						
						// The dialog is dismissed only if one exists and is showing.
						if (loginDialog != null && loginDialog.isShowing()) {
							loginDialog.dismiss();
						}
						startActivity(new Intent(FirstShowActivity.this, MainActivity.class));
						finish();
					}
				}
				break;

			// Posted by the one-second delay thread when there is no saved session.
			case 104:// 延迟再次跳入
				showLoginDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 引导页adapter
	 */
	class GuideAdapter extends BaseAdapter {
		/**
		 * Feeds the ViewFlow. Each getView call inflates a fresh view instead of reusing
		 * convertView.
		 */
		private LayoutInflater inflater;

		public GuideAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.item_viewpager_guide, null);

			ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
			// The modulo keeps the index inside the array for any position. For example, position
			// 3 with 2 images shows image index 1.
			imgView.setImageResource(guideImages[position % guideImages.length]);

			Button beginBtn = (Button) convertView.findViewById(R.id.beginBtn);
			beginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeats the non-guide branch of initData: hides the guide, creates
					// registerUser, then either auto-logs in or shows the login dialog after one
					// second.
					guideLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					
					registerUser = new UserData();
					
					// 自动登录
					if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
						if (isNetworkConnected(FirstShowActivity.this)) {
							cachedThreadPool.execute(loadUserRunnable);
						}else{
							toastMessageNoNet(FirstShowActivity.this);
						}
					} else {
						// 进入登录选择
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									handler.sendEmptyMessage(104);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			});
			if (position == 1) {
				beginBtn.setVisibility(View.VISIBLE);
			} else {
				beginBtn.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
	
	/**
	 * 登录对话框的按键监听
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			// Only the first back press, with repeat count 0, is consumed. Repeats and other keys
			// return false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// 什么都不做，防止点击返回键时对话框消失
				return true;
			} else {
				return false;
			}
		}
	};
	
	/**
	 * 显示登录对话框
	 */
	private void showLoginDialog() {
		// Each call builds a new Dialog and replaces loginDialog.
		loginDialog = new Dialog(this, R.style.Dialog_Fullscreen3);
		loginDialog.setOnKeyListener(keyListener);
		loginDialog.setContentView(R.layout.dialog_first_show_one);
		// 设置布局充满整个屏幕
		Window window = loginDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width and height are taken from the default display, so the dialog covers the screen and
		// is anchored at the bottom.
		lp.width = this.getWindowManager().getDefaultDisplay().getWidth();
		lp.height = this.getWindowManager().getDefaultDisplay().getHeight();
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		wechatLayout = (RelativeLayout) loginDialog.findViewById(R.id.wechatRt);
		mobileLayout = (RelativeLayout) loginDialog.findViewById(R.id.mobileRt);
		// Both choices are handled by this activity's onClick.
		wechatLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		
		loginDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wechatRt:
			// Set before authorization starts, so onComplete knows which id field to read.
			loginFrom = "wx";
			loginWithPlatform(new Wechat(this));
			break;
			
		case R.id.mobileRt:
			// Mobile login continues in LoginActivity.
			strActivity(this, LoginActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops ShareSDK and the location started in onCreate before the superclass teardown.
		ShareSDK.stopSDK(this);// 结束分享
		stopLocation();
		super.onDestroy();
	}
}
