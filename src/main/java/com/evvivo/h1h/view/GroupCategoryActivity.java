/*
 * Lists a group's book categories and opens the book search for the chosen one. loadData puts the
 * "groupId" extra into a query and runs loadTask, which builds a new list starting with an "all"
 * entry and then adds the DAO's categories. Message 100 drops the entry at index 1 when there is
 * one, then binds the list to a GroupCategoryAdapter. Tapping an item starts
 * GroupSearchBookActivity with the category id, the group id and type "category", and this screen
 * then closes.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupCategoryAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.model.GroupCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupCategoryActivity extends MyActivity {
	
	private ListView categoryList;
	private GroupCategoryAdapter adapter;
	private TextView emptyText;
	private List<GroupCategoryInfo> categories = new ArrayList<GroupCategoryInfo>();
	private ImageView backButton;
	private GroupCategoryInfo queryInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		onGroupMoreClick();
		loadData();
	}
	
	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		categoryList = (ListView) findViewById(R.id.mylist);
		emptyText = (TextView) findViewById(R.id.noText);
		backButton.setOnClickListener(this);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the first row sends id "0", the "all" entry.
				GroupCategoryInfo obj = (GroupCategoryInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(GroupCategoryActivity.this,GroupSearchBookActivity.class);
				intent.putExtra("id", obj.id);
				intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
				intent.putExtra("type", "category");
				startActivity(intent);
				// Finishing removes the picker, so pressing back in the search skips past it.
				finish();
			}
		});
	}
	
	private void loadData() {
		// The query carries only the group id the caller passed as "groupId".
		queryInfo = new GroupCategoryInfo();
		queryInfo.read_group_id = getIntent().getStringExtra("groupId");
		if (isNetworkConnected(GroupCategoryActivity.this)) {			
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(GroupCategoryActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			try {
				// Each run builds a new list; if the DAO throws, the list still holds the "all"
				// entry, so that row is still shown.
				categories = new ArrayList<GroupCategoryInfo>();
				// "all" entry with id "0" comes first
				categories.add(new GroupCategoryInfo("0", "全部"));
				categories.addAll(GroupCategoryDao.listCategories(queryInfo));
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}

	};
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (categories !=null) {
					if (categories.size()>=2) {
						// Removes the first category from the DAO: ["全部", A, B] becomes ["全部", B].
						// A list holding only the "all" entry is left unchanged.
						categories.remove(1);
					}
					if (adapter ==null) {
						// The adapter is bound to the current list object; loadData is called only
						// from onCreate, so this normally runs once.
						adapter = new GroupCategoryAdapter(GroupCategoryActivity.this, categories);
						categoryList.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
		
	};
}
