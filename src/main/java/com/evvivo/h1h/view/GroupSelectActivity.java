/*
 * Lets the user pick one or more of their groups and hands the picks back to the caller.
 * LoadSelectGroupsTask fetches the list on the thread pool, and SelectGroupHandler fills
 * groupItems and sets a new GroupSelectAdapter. The pick state lives in the adapter's static
 * getIsSelected() map, keyed by list position. The item listener, the select-all box and the save
 * button all read and write that map. Save joins the picked names and ids into two strings and
 * returns them with result code 100.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupSelectAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.GroupList;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择书社
 * 
 */
public class GroupSelectActivity extends MyActivity {

	private ImageView backBtn;
	TextView titleTv;
	CheckBox allCheckBox;
	private Button saveBtn;
	ListView listView;
	GroupSelectAdapter adapter; // 书社列表适配器
	GroupInfo groupInfo;
	GroupList groupList;
	GroupList extraGroupList;
	List<GroupInfo> groupItems = new ArrayList<GroupInfo>();
	int pageNum = 1; // 页码
	int totalCount = 0;
	/**
	 * Sent back as the string "true" or "false".
	 */
	boolean isJoin = true;

	Runnable loadTask = new LoadSelectGroupsTask(this); // 加载书社列表子线程
	Runnable saveTask = new SaveSelectedGroupsTask(this);
	Handler handler = new SelectGroupHandler(this); // 选择书社列表主线程Handler

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.text);
		allCheckBox = (CheckBox) findViewById(R.id.allCb);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		listView = (ListView) findViewById(R.id.mylist);

		backBtn.setOnClickListener(this);
		allCheckBox.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		listView.setOnItemClickListener(new SelectItemClickListener(this));
	}

	// 读取书社列表
	private void loadGroups() {
		groupInfo = new GroupInfo();
		groupInfo.now_page = pageNum;
		if (isNetworkConnected(this))
			cachedThreadPool.execute(loadTask);
		else
			toastMessageNoNet(this);
	}

	// 刷新书社列表
	private void refreshList() {
		// Needs a non-null adapter; the select-all branch checks this first.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.allCb:
			// There is no adapter before the first successful load, so tapping select-all does
			// nothing until then.
			if (adapter != null) {
				if (allCheckBox.isChecked()) {
					// Writes keys 0 to size-1, the same positions the adapter and the save loop
					// use.
					for (int i = 0; i < groupItems.size(); i++) {
						GroupSelectAdapter.getIsSelected().put(i, true);
					}
					refreshList();
				} else {
					for (int i = 0; i < groupItems.size(); i++) {
						GroupSelectAdapter.getIsSelected().put(i, false);
					}
					refreshList();
				}
			}
			break;
		case R.id.saveBtn: // 保存选择的书社
			String groupStr = "", groupId = "";
			// Goes through positions in list order, so the picks come out in display order.
			for (int i = 0; i < groupItems.size(); i++) {
				if (GroupSelectAdapter.getIsSelected().get(i)) {
					// For example, picking "A" (id 3) and "B" (id 7) gives groupStr "A;B;" and
					// groupId "3,7,", each ending with its separator.
					groupStr += groupItems.get(i).name + ";";
					groupId += groupItems.get(i).id + ",";
				}
			}
			if (groupStr != "" && groupId != "") {
				// 保存已选书社
				Intent intent = new Intent();
				intent.putExtra("groupStr", groupStr);
				intent.putExtra("groupId", groupId);
				intent.putExtra("isJoin", isJoin + "");
				// The caller reads groupStr, groupId and isJoin from this intent under result code
				// 100.
				setResult(100, intent);
				finish();
			} else
				toastMessageCenter(GroupSelectActivity.this, "请至少选择一个书社");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_select);
		initViews();
		loadGroups(); // 显示列表
	}

}

/**
 * Loads the groups the user leads, administers or follows (/drift/user/readgroup/get) into
 * groupList; null on failure.
 */
class LoadSelectGroupsTask implements Runnable {

	private GroupSelectActivity activity;

	LoadSelectGroupsTask(GroupSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first, so a failed call leaves null and the handler shows the error.
		activity.groupList = null;
		try {
			// Passes a new, empty DriftScoreInfo as the request.
			List<GroupInfo> groups = DriftApi.getDriftUserReadGroups(new DriftScoreInfo());
			if (groups != null) {
				activity.groupList = new GroupList();
				activity.groupList.list = groups;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Never queued: the save button hands the picked groups back with setResult.
 */
class SaveSelectedGroupsTask implements Runnable {

	SaveSelectedGroupsTask(GroupSelectActivity activity) {
	}

	@Override
	public void run() {
	}
}

/**
 * Lists the loaded groups, none picked.
 */
class SelectGroupHandler extends Handler {

	private GroupSelectActivity activity;

	SelectGroupHandler(GroupSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.groupList != null) {
			// The adapter is built over groupItems, so map positions match the indexes the save
			// loop reads.
			activity.groupItems.addAll(activity.groupList.list);
			activity.adapter = new GroupSelectAdapter(activity, activity.groupItems);
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.toastMessageError(activity);
		}
	}
}

/**
 * A tap picks or unpicks the group; 全选 stays checked only while every group is picked.
 */
class SelectItemClickListener implements AdapterView.OnItemClickListener {

	private GroupSelectActivity activity;

	SelectItemClickListener(GroupSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips this position's pick: false becomes true, true becomes false.
		boolean picked = !GroupSelectAdapter.getIsSelected().get(position);
		GroupSelectAdapter.getIsSelected().put(position, picked);
		((GroupSelectAdapter.ViewHolder) view.getTag()).groupCb.setChecked(picked);
		activity.allCheckBox.setChecked(!GroupSelectAdapter.getIsSelected().containsValue(false));
	}
}
