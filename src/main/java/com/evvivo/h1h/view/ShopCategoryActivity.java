/*
 * Lists the book categories of the shop whose id arrives as "uid". loadData runs loadRunnable on
 * cachedThreadPool, which builds the list with a leading "0" entry plus the DAO result, then posts
 * message 100. handler then filters out the "未分类" entries and binds or refreshes CategoryAdapter.
 * Tapping a row opens ShopSearchBookActivity with that row's id and the same uid and closes this
 * screen; there an id of "0" loads all of the user's books.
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

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CategoryAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.ShopCategoryDao;
import com.evvivo.h1h.model.ShopCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 店铺分类
 */
public class ShopCategoryActivity extends MyActivity {

	private ImageView backImage; 
	private ListView listView;
	private CategoryAdapter adapter;
	
	/**
	 * Query for the DAO; only shopId is filled in, taken from the "uid" extra.
	 */
	private ShopCategoryInfo categoryInfo;
	private List<ShopCategoryInfo> categories;
	
	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.mylist);
		
		backImage.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read back from the adapter, so the position matches the filtered list
				// that is shown.
				ShopCategoryInfo categoryInfo = (ShopCategoryInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ShopCategoryActivity.this,
						ShopSearchBookActivity.class);
				intent.putExtra("id", categoryInfo.id);
				intent.putExtra("uid", getIntent().getStringExtra("uid"));
				startActivity(intent);
				// Finishing here means Back from the search screen does not return to this list.
				finish();
			}
		});
	}
	
	private void loadData() {
		categoryInfo = new ShopCategoryInfo();
		categoryInfo.shopId = getIntent().getStringExtra("uid");
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		
		onGroupMoreClick();
		loadData();
	}
	
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The list is rebuilt on each run with "0" first. If listShopCategories throws,
				// categories still holds that single entry, so the screen shows just one "全部图书"
				// row.
				categories = new ArrayList<ShopCategoryInfo>();
				categories.add(new ShopCategoryInfo("0", "全部图书"));
				categories.addAll(ShopCategoryDao.listShopCategories(categoryInfo));
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// This branch is taken only if categories is still null, that is, loadRunnable has
				// not assigned it.
				if (categories != null) {
					listView.setVisibility(View.VISIBLE);
					
					//去掉“未分类”
					for (int i=0;i<categories.size(); i++) 
					{
						// equals is called on the literal, so an entry whose name is null is kept
						// instead of throwing.
						if("未分类".equals(categories.get(i).name)) {
							categories.remove(i);
						}
					}
					
					// The first result creates the adapter over categories; a later message only
					// refreshes it.
					if (adapter == null) {
						adapter = new CategoryAdapter(ShopCategoryActivity.this, categories);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					listView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
}
