/*
 * Lists one user's shell records in one group, loads more pages on pull-up, and lets each record
 * be recovered. initData puts the group and user ids into a shared DriftScoreInfo request and runs
 * loadTask; each pull-up raises page and runs it again, and message 100 appends that page to
 * shellList behind a single adapter. A recover tap from the adapter stores the row position and
 * shows a confirm dialog. Its yellow button runs recoverTask with that row's id, and message 102
 * removes the row on success or shows a notice about unreturned books otherwise.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DriftScoreAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.view.custom.RemindDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  收回贝壳界面
 */
public class GroupRecoveryShellActivity extends MyActivity implements DriftScoreAdapter.OnRecoveryClickListener,RemindDialog.RemindDialogListener,
	PullToRefreshBase.OnRefreshListener2<ListView>{

	private ImageView backButton;
	private TextView emptyText;
	private PullToRefreshListView listView;
	/**
	 * shells is the last page fetched; shellList is the full list the adapter shows, which grows
	 * by whole pages and shrinks by recovered rows.
	 */
	private List<DriftScoreInfo> shells,shellList = new ArrayList<DriftScoreInfo>();
	private DriftScoreAdapter adapter;
	/**
	 * page starts at 1 and only goes up; selectedPosition is the row picked for recovery, read
	 * later by recoverTask and by message 102.
	 */
	private int page = 1,selectedPosition;
	/**
	 * One request object shared by both tasks: loadTask sets now_page and recoverTask sets id.
	 */
	private DriftScoreInfo shellInfo;
	private String resultMessage;
	
	private RemindDialog confirmDialog;
	
	//加载贝壳记录线程
	Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Copies the current page into the request; for example, after two pull-ups it
				// asks for page 3.
				shellInfo.now_page = page;
				shells = null;
				shells = DriftApi.getDriftScoreRecords(shellInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	//收回贝壳线程
	Runnable recoverTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The record id is looked up by the stored position in the list currently shown.
				shellInfo.id = shellList.get(selectedPosition).id;
				resultMessage = null;
				resultMessage = DriftApi.callbackDriftScore(shellInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//加载记录完毕后更改UI
			case 100:
				// Ends the pull-up state first, whatever the result.
				listView.onRefreshComplete();
				if(null != shells){
					if(shells.size() > 0){
						listView.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);
						
						if(adapter == null){
							// Both branches append, so earlier pages stay and the new page follows
							// them.
							shellList.addAll(shells);
							adapter = new DriftScoreAdapter(GroupRecoveryShellActivity.this,shellList);
							adapter.setOnRecoveryClickListener(GroupRecoveryShellActivity.this);
							listView.setAdapter(adapter);
						}else{
							shellList.addAll(shells);
							adapter.notifyDataSetChanged();
						}
					}else{
						// An empty page after the first keeps the rows already shown; only on page
						// 1 does the empty text replace the list.
						if(page == 1){
							emptyText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				}else{
					if(page == 1){
						emptyText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				break;
			
			//收回贝壳后
			case 102:
				if(resultMessage != null){
					showToast(GroupRecoveryShellActivity.this,"收回贝壳成功");
					// Drops the recovered row by its stored position, so the list updates without
					// reloading.
					shellList.remove(selectedPosition);
					adapter.notifyDataSetChanged();
				}else{
					// Shown when the result is null, with only the cancel label; the yellow label
					// is left empty.
					confirmDialog.show(GroupRecoveryShellActivity.this,"收回贝壳", "该用户尚有未归还的图书，请在确认归还图书后在进行操作", "取消", "");
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.emptyText = (TextView) this.findViewById(R.id.noText);
		this.listView = (PullToRefreshListView) this.findViewById(R.id.mylist);
		
		// Only pulling up loads more, so onPullDownToRefresh is not used in this mode and stays
		// empty.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		this.listView.setOnRefreshListener(this);
		this.listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		
		this.backButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	private void initData() {
		this.confirmDialog = new RemindDialog();
		this.confirmDialog.setListener(this);
		
		this.shellInfo = new DriftScoreInfo();
		this.shellInfo.readGroupId = getIntent().getStringExtra("groupId");
		this.shellInfo.userId = getIntent().getStringExtra("userId");
		
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(this);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isNetworkConnected(this)){
			// Raised before the task runs, so loadTask reads the next page number.
			page++;
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(this);
			// No task runs in this branch, so the pull-up state is ended here instead of in
			// message 100.
			completeRefreshLater(listView);
		}
	}
	
	@Override
	public void onRecoveryClick(int position) {
		// Stored for recoverTask and message 102, which both index shellList with it.
		this.selectedPosition = position;
		this.confirmDialog.show(this, "收回贝壳",  "继续操作将收回贝壳，并退回对应的押金","取消","收回");
	}

	@Override
	public void onBlackClick(AlertDialog dialog) {
		dialog.cancel();
	}

	@Override
	public void onYellowClick(AlertDialog dialog) {
		if(isNetworkConnected(this)){
			// The dialog is closed whether or not a request was started.
			cachedThreadPool.execute(recoverTask);
		}else{
			toastMessageNoNet(this);
		}
		dialog.cancel();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_recovery_shell);
		onGroupMoreClick();
		initData();
	}
}
