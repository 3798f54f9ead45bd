/*
 * Shows and toggles a group's use_category switch, where "0" is off and any other value is on. A
 * tap sends the group id with the opposite value through SwitchGroupTypeTask on the thread pool.
 * SwitchGroupTypeHandler takes the new value into category and redraws the switch only when the
 * call returns a group. Back returns the current category to the caller with result code 101.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;

/**
 * 书社类型开关
 */
public class GroupTypeSwitchActivity extends MyActivity {

	private ImageView backBtn;
	ImageView switchImg;
	GroupInfo switchInfo;
	GroupInfo draftInfo;
	String category; // 标记开/关

	Runnable switchTask = new SwitchGroupTypeTask(this);
	Handler handler = new SwitchGroupTypeHandler(this);

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		switchImg = (ImageView) findViewById(R.id.switchImg);

		// The "use_category" extra must be present, because equals is called on it.
		if (getIntent().getStringExtra("use_category").equals("0"))
			switchImg.setImageResource(R.drawable.ios7_switch_off);
		else
			switchImg.setImageResource(R.drawable.ios7_switch_on);

		category = getIntent().getStringExtra("use_category");
		backBtn.setOnClickListener(this);
		switchImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent(GroupTypeSwitchActivity.this,
					GroupTypeManageActivity.class);
			intent.putExtra("use_category", category);
			Log.d("!!!!@##$##", category);
			setResult(101, intent);
			finish();
			break;
		case R.id.switchImg:
			switchInfo = new GroupInfo();
			switchInfo.id = getIntent().getStringExtra("id");
			// "0" becomes "1" and anything else becomes "0"; for example "1" sends "0". category
			// itself does not change until the handler confirms.
			if ("0".equals(category))
				switchInfo.use_category = "1";
			else
				switchInfo.use_category = "0";
			cachedThreadPool.execute(switchTask);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_type_switch);
		initViews();
	}

}

/** 开关分类：以 switchInfo（id 与新的 use_category）调用 readgroup.edit，结果存入 draftInfo */
class SwitchGroupTypeTask implements Runnable {
	private final GroupTypeSwitchActivity activity;

	SwitchGroupTypeTask(GroupTypeSwitchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.draftInfo = GroupDao.editGroup(activity.switchInfo);
		} catch (Exception e) {
			// Set to null on failure, so the handler keeps the old state and shows an error.
			activity.draftInfo = null;
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/** 成功后记下新的开关状态并换图 */
class SwitchGroupTypeHandler extends Handler {
	private final GroupTypeSwitchActivity activity;

	SwitchGroupTypeHandler(GroupTypeSwitchActivity activity) {
		// Bound to the main looper, so handleMessage always runs on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.draftInfo == null) {
			activity.toastMessageError(activity);
			return;
		}
		// Taken from switchInfo, so back now returns the value the server accepted.
		activity.category = activity.switchInfo.use_category;
		activity.switchImg.setImageResource("0".equals(activity.category) ? R.drawable.ios7_switch_off : R.drawable.ios7_switch_on);
	}
}
