/*
 * Registers a new account by phone number, SMS code and password, then logs in and stores the
 * session. Three Runnables run on the pool from MyActivity and report back through handler
 * messages 100 (code sent), 101 (registered) and 102 (logged in); each writes its result to a
 * field that the handler reads on the main thread. A successful code request starts
 * CodeCountDownTimer, which keeps the code button disabled for 60 seconds. userData carries the
 * form values from registration into the automatic login, and a successful login saves the
 * returned user to userSharePre before opening MainContentActivity.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends MyActivity{

	private ImageView backView, showPasswordIv;				//返回按键、显示密码按键
	private ClearEditText phoneEt, codeEt, passwordEt, usernameEt, inviteEt;
	private TextView getCodeTv, inviteTv;					//获取验证码、填写邀请码
	private RelativeLayout inviteLayout, usernameLayout;	//邀请码、用户名布局
	private Button completeBtn;								//完成
	
	/**
	 * userData is filled from the form and reused for login; registeredUser holds the server's
	 * answer and is null after any failure.
	 */
	private UserData userData, registeredUser;				//用户数据、注册后的用户数据
	/**
	 * Non-null only while a countdown runs; the phone watcher checks it so the code button is not
	 * re-enabled mid-countdown.
	 */
	private CodeCountDownTimer codeTimer;					//短信重发计时
	/**
	 * Null means the SMS request failed, and the handler then shows an error instead of starting
	 * the timer.
	 */
	private String sendCodeResult;
	private boolean inviteHidden = true, passwordVisible = false;
	
	Runnable sendCodeTask = new Runnable() {			//后台执行获取验证码
		public void run() {
			try {
				userData.mobile = phoneEt.getText().toString();			
				sendCodeResult = UserDao.sendSms(userData);			//发送短信	
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				e.printStackTrace();
				// Reset so that a result from an earlier request is not taken as success.
				sendCodeResult = null;
				handler.sendEmptyMessage(100);
			}
		}
	};
	
	Runnable registerTask = new Runnable() {			//后台执行注册用户
		public void run() {
			try {
				userData.mobile = phoneEt.getText().toString();			
				userData.password = passwordEt.getText().toString();
				userData.verifycode = codeEt.getText().toString();
				userData.nickname = usernameEt.getText().toString();
				// The invite code is sent only after the invite row has been opened; otherwise it
				// is left unset here.
				if(!inviteHidden) userData.invitecode = inviteEt.getText().toString();
				
				registeredUser = UserDao.register(userData);
				
				handler.sendEmptyMessage(101);
			} catch (Exception e) {
				e.printStackTrace();
				registeredUser = null;
				handler.sendEmptyMessage(101);
			}
		}
	};
	
	Runnable loginTask = new Runnable() {			//自动登录
		public void run() {
			try {
				registeredUser = new UserData();
				// Logs in with the same userData used to register, which by now also holds the
				// stored address.
				registeredUser = UserDao.login(userData);				
			} catch (Exception e) {
				e.printStackTrace();
				registeredUser = null;
			}
			handler.sendEmptyMessage(102);
		}
	};
	
	Handler handler = new Handler(){			
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:									//短信验证码
					if(sendCodeResult == null) toastMessageError(RegisterActivity.this);
					else{
						// 60000 ms in 1000 ms steps gives about 60 ticks, each updating the button
						// text.
						codeTimer = new CodeCountDownTimer(60000, 1000);
						codeTimer.start();
					}
				break;
				case 101:									//注册
					if(registeredUser == null) toastMessageError(RegisterActivity.this);
					else{
						showToast(RegisterActivity.this, "注册成功");
						// The address comes from the location preferences, falling back to the
						// default city string when none was saved.
						userData.address = MyApplication.locationSharePre.getString("address", "北京市");
						// Registration alone stores no session; only the login result handled in
						// message 102 does.
						if (isNetworkConnected(RegisterActivity.this)) cachedThreadPool.execute(loginTask);
						else toastMessageNoNet(RegisterActivity.this);
					}
				break;
				case 102:
					if(registeredUser != null){
						// commit writes synchronously, so the session is saved before
						// MainContentActivity starts; a null login result leaves the user on this
						// screen with no message.
						MyApplication.userSharePre.edit()
							.putString("mobile", userData.mobile)
							.putString("userId", registeredUser.id)
							.putString("token", registeredUser.token)
							.putString("im_token", registeredUser.im_token)
							.putString("account", registeredUser.account)
							.putString("nickname", registeredUser.nickname)
							.putString("avatar", registeredUser.avatar)
							.putString("base_fee", registeredUser.base_fee)
							.putString("step_fee", registeredUser.step_fee)
							.putBoolean("isLogin", true).putBoolean("isTypeOpen", true)
							.commit();
						strActivity(RegisterActivity.this, MainContentActivity.class);
						finish();
					}
				break;
				default: break;
			}
		}
	};

	private void onGroupMoreClick(){
		backView = (ImageView) findViewById(R.id.back);
		phoneEt = (ClearEditText) findViewById(R.id.telphoneEv);
		getCodeTv = (TextView) findViewById(R.id.getCodeTx);
		// Half opacity (128 of 255) marks the code button as inactive until the phone watcher
		// enables it.
		getCodeTv.getBackground().setAlpha(128);
		codeEt = (ClearEditText) findViewById(R.id.codeEv);
		showPasswordIv = (ImageView) findViewById(R.id.lookIv);
		passwordEt = (ClearEditText) findViewById(R.id.passwordEv);
		usernameEt = (ClearEditText) findViewById(R.id.usernameEv);
		usernameLayout = (RelativeLayout) findViewById(R.id.usernameRt);
		inviteLayout = (RelativeLayout) findViewById(R.id.inviteRt);
		inviteTv = (TextView) findViewById(R.id.inviteTx);
		inviteEt = (ClearEditText) findViewById(R.id.inviteEv);
		completeBtn = (Button) findViewById(R.id.completeBtn);
		
		phoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the code button once the text is 11 characters long and no countdown is
				// running.
				if(phoneEt.getText().toString().length() == 11 && codeTimer == null){
					getCodeTv.setBackgroundResource(R.drawable.bg_btn_yellow);
					getCodeTv.setTextColor(getResources().getColor(R.color.tx_black));
					getCodeTv.setOnClickListener(RegisterActivity.this);
				}
			}
		});
		backView.setOnClickListener(this);
		showPasswordIv.setOnClickListener(this);
		inviteTv.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}
	
	private void initData(){
		userData = new UserData();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back: finish(); break;
			case R.id.getCodeTx:			//获取验证码
				// The number is checked again with isMobileNO, and an invalid one clears the
				// field.
				if(!isMobileNO(phoneEt.getText().toString())){
					toastMessageCenter(this, "请输入正确的手机号码");
					phoneEt.setText("");
				}else{
					if (isNetworkConnected(this)) cachedThreadPool.execute(sendCodeTask);
					else toastMessageNoNet(this);
				}
				break;
			case R.id.completeBtn:		//完成
				// Empty fields are reported in the order phone, code, password; the password's
				// length and spaces are checked only once all three are filled.
				if(phoneEt.getText().toString().equals("") || 
						codeEt.getText().toString().equals("") || 
						passwordEt.getText().toString().equals(""))
					if(phoneEt.getText().toString().equals("")) toastMessageCenter(this, "请输入正确的手机号码");
					else if(codeEt.getText().toString().equals("")) toastMessageCenter(this, "请输入正确的验证码");
					else toastMessageCenter(this, "密码由6-16位数字、字母或符号组成，请勿输入空格");
				else{
					// A password shorter than 6 characters or containing a space is rejected; for
					// example, "abc 1234" fails on the space.
					if((passwordEt.getText().toString().length() < 6) || passwordEt.getText().toString().contains(" "))
						toastMessageCenter(this, "密码由6-16位数字、字母或符号组成，请勿输入空格");
					else{
						if (isNetworkConnected(this)) cachedThreadPool.execute(registerTask);
						else toastMessageNoNet(this);
					}
				}
				break;
			case R.id.lookIv:			//显示或隐藏密码
				if(passwordVisible){ 
					showPasswordIv.setImageDrawable(getResources().getDrawable(R.drawable.login_no_look)); 
					passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else{
					showPasswordIv.setImageDrawable(getResources().getDrawable(R.drawable.login_look)); 
					// HideReturnsTransformationMethod shows the password as plain text, and the
					// flag flips after either branch.
					passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordVisible = !passwordVisible;
				break;
			case R.id.inviteTx:			//邀请码
				if(!inviteHidden){ 
					usernameLayout.setBackgroundResource(R.drawable.login_div_bottom);
					inviteHidden = true;
				}else{
					// The first tap shows the invite row, makes it the bottom row of the group,
					// hides the link and clears inviteHidden so registerTask sends the code.
					inviteLayout.setVisibility(View.VISIBLE);
					usernameLayout.setBackgroundResource(R.drawable.login_div_center);
					inviteLayout.setBackgroundResource(R.drawable.login_div_bottom);
					inviteTv.setVisibility(View.GONE);
					inviteHidden = false;
				}
				break;
			default: break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// Paired with stopLocation in onDestroy.
		startLocation();
		onGroupMoreClick();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// Cancelling stops further ticks from updating the button after the screen is gone.
		if(codeTimer != null){
			codeTimer.cancel();
			codeTimer = null;
		}
	}
	
	class CodeCountDownTimer extends CountDownTimer {		/**短信重发定时*/
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and clears codeTimer so the phone watcher can enable it again.
			getCodeTv.setText("获取验证码");
			getCodeTv.setClickable(true);
			codeTimer = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows whole seconds left; for example,
			// 59400 ms shows "(59s)".
			getCodeTv.setClickable(false);
			getCodeTv.setText("短信重发(" + millisUntilFinished / 1000 + "s)");
		}
	}
}
