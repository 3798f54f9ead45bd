/*
 * Lists the first page of campaigns: onCreate starts a background load when the network is up, the
 * task stores its result on the activity's campaigns field and signals the handler, which fills
 * the list or shows an error. Taps then open the detail screen with the row's id.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CampaignAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.CampaignDao;
import com.evvivo.h1h.model.CampaignInfo;

import java.util.List;

/**
 * 公益活动列表（activity.activity_list 第一页），点一行进入活动详情
 */
public class CampaignActivity extends MyActivity {

	ListView listView;
	List<CampaignInfo> campaigns;

	Runnable loadTask = new CampaignListTask(this);
	/**
	 * Built during construction on the main thread, so handleMessage runs on that thread's looper
	 * and may touch views.
	 */
	Handler handler = new CampaignListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new CampaignItemClickListener(this));
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(this);
		}
	}
}

class CampaignListTask implements Runnable {

	private CampaignActivity activity;

	CampaignListTask(CampaignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CampaignInfo query = new CampaignInfo();
		query.now_page = 1;
		// Any exception leaves campaigns null, which the handler reports as an error.
		List<CampaignInfo> campaigns = null;
		try {
			campaigns = CampaignDao.getCampaignList(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.campaigns = campaigns;
		// The field is set before the message is sent, so the handler reads the new list; the what
		// value 100 is not checked.
		activity.handler.sendEmptyMessage(100);
	}
}

class CampaignListHandler extends Handler {

	private CampaignActivity activity;

	CampaignListHandler(CampaignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.campaigns != null) {
			activity.listView.setAdapter(new CampaignAdapter(activity, activity.campaigns, "campaign"));
		} else {
			activity.toastMessageError(activity);
		}
	}
}

/**
 * Opens the tapped campaign's detail by its id.
 */
class CampaignItemClickListener implements AdapterView.OnItemClickListener {

	private CampaignActivity activity;

	CampaignItemClickListener(CampaignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, CampaignDetailActivity.class);
		// Rows exist only after the handler set an adapter from a non-null list, so position
		// indexes that same list.
		intent.putExtra("id", activity.campaigns.get(position).id);
		activity.startActivity(intent);
	}
}
