/*
 * Searches groups by the typed name and lets the user open one, or start creating a group under
 * that name when nothing matches. The search text goes into searchInfo and SearchGroupsTask runs
 * on the thread pool; it turns each SearchInfo result into a GroupInfo in groupList and posts
 * message 100. SearchGroupHandler then shows either the result list or the create row. A hint
 * layout appears on the first visit only, tracked by a preference flag.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupSearchAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.GroupList;
import com.evvivo.h1h.model.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索书社
 * 
 */
public class GroupSearchActivity extends MyActivity {

	private ImageView backBtn;
	private TextView searchTv;
	EditText searchEdit;
	LinearLayout searchLayout;
	LinearLayout createLayout;
	TextView nameTv;
	ListView resultList;
	private RelativeLayout remindLayout;
	GroupInfo searchInfo;
	GroupList groupList;
	GroupSearchAdapter adapter;

	Runnable searchTask = new SearchGroupsTask(this);
	Handler handler = new SearchGroupHandler(this);

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		searchTv = (TextView) findViewById(R.id.searchTx);
		searchEdit = (EditText) findViewById(R.id.searchEt);
		searchLayout = (LinearLayout) findViewById(R.id.searchLt);
		createLayout = (LinearLayout) findViewById(R.id.createLt);
		nameTv = (TextView) findViewById(R.id.nameTx);
		resultList = (ListView) findViewById(R.id.searchList);
		remindLayout = (RelativeLayout) findViewById(R.id.remindRt);

		// The default is true and the flag is written false at once, so the hint shows on the
		// first visit only, even if it is never tapped.
		if (MyApplication.firstSharePre.getBoolean("isfirstSearch", true)) {
			remindLayout.setVisibility(View.VISIBLE);
			MyApplication.firstSharePre.edit().putBoolean("isfirstSearch", false)
					.commit();
		} else {
			remindLayout.setVisibility(View.GONE);
		}

		backBtn.setOnClickListener(this);
		searchTv.setOnClickListener(this);
		createLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);

		resultList.setOnItemClickListener(new SearchItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.searchTx: // 搜索书社
			// Empty text starts no search; text made only of spaces still does.
			if (!searchEdit.getText().toString().equals("")) {
				// A new searchInfo per search; the handler reads its name for the create label, so
				// the label shows the searched name, not later edits.
				searchInfo = new GroupInfo();
				searchInfo.name = searchEdit.getText().toString();
				if (isNetworkConnected(this))
					cachedThreadPool.execute(searchTask);
				else
					toastMessageNoNet(this);
			}
			break;
		case R.id.createLt:
			// Passes the current edit text, which can differ from the last searched name if the
			// user typed again.
			strActivity(GroupSearchActivity.this, GroupCreateActivity.class,
					true, false, searchEdit.getText().toString());
			break;
		case R.id.remindRt:
			remindLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_group_search);
		initViews();
		initLocation();
	}

}

/**
 * Searches the groups named like searchInfo.name into groupList (list null on failure or when
 * none is found).
 */
class SearchGroupsTask implements Runnable {

	private GroupSearchActivity activity;

	SearchGroupsTask(GroupSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GroupList groups = new GroupList();
		try {
			List<SearchInfo> results = GroupDao.searchGroups(activity.searchInfo);
			// A null reply leaves groups.list null; the handler treats that the same as an empty
			// list.
			if (results != null) {
				groups.list = new ArrayList<GroupInfo>();
				for (SearchInfo result : results) {
					// Each result's id, name, image and brief are passed to the constructor in
					// that order.
					groups.list.add(new GroupInfo(result.id, result.name, result.image, result.brief));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.groupList = groups;
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Shows the groups found; when none is found it offers to create one under the searched name.
 */
class SearchGroupHandler extends Handler {

	private GroupSearchActivity activity;

	SearchGroupHandler(GroupSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Both a failed call and an empty result show the create row: searching "abc" with no
		// match shows 创建“abc”书社.
		if (activity.groupList.list == null || activity.groupList.list.isEmpty()) {
			activity.searchLayout.setVisibility(View.GONE);
			activity.createLayout.setVisibility(View.VISIBLE);
			activity.nameTv.setText("创建“" + activity.searchInfo.name + "”书社");
		} else {
			activity.createLayout.setVisibility(View.GONE);
			activity.searchLayout.setVisibility(View.VISIBLE);
			// A new adapter for each search replaces the previous results completely.
			activity.adapter = new GroupSearchAdapter(activity, activity.groupList.list);
			activity.resultList.setAdapter(activity.adapter);
		}
	}
}

/**
 * Opens the tapped group.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

	private GroupSearchActivity activity;

	SearchItemClickListener(GroupSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupInfo group = (GroupInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, GroupCertainActivity.class);
		intent.putExtra("groupId", group.id);
		activity.startActivity(intent);
	}
}
