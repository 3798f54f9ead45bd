/*
 * Shows a shop's books in a pull-to-refresh grid in one of three modes chosen from the intent:
 * text search when there is no "id" extra, all books of user "uid" when id is "0", or one category
 * for any other id. Each mode has its own runnable that reads pageNo, stores the page in books and
 * posts message 100. handler appends non-empty pages to bookItems and creates UserCertainAdapter
 * on first use. searchMode and userMode decide which runnable pull-down (back to page 1) and
 * pull-up (next page) rerun, so initData or searchBooks must set them before any pull.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.UserCertainAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.ShopCategoryDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.ShopCategoryInfo;
import com.evvivo.h1h.model.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 店铺图书搜索
 */
public class ShopSearchBookActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {

	private ImageView backImage; 
	private EditText searchEdit;
	private ImageView categoryImage;
	private PullToRefreshGridView bookGrid;
	
	/**
	 * Query for search and all-books modes; searchBooks replaces it with one that carries the
	 * typed title.
	 */
	private UserData userData;
	/**
	 * Query for category mode; it is built only when the id is neither null nor "0".
	 */
	private ShopCategoryInfo category;
	/**
	 * Passes data from the worker runnables to handler; null means the fetch threw.
	 */
	private List<MarketInfo> books;
	private UserCertainAdapter adapter;
	
	/**
	 * Once searchBooks sets this, it stays true, so later pulls keep repeating the text search.
	 */
	private boolean searchMode;
	/**
	 * Read only when searchMode is false, to choose between userBooksRunnable and
	 * categoryRunnable.
	 */
	private boolean userMode;
	
	private int pageNo = 1;
	
	private List<MarketInfo> bookItems = new ArrayList<MarketInfo>();
	
	private void onGroupMoreClick() {
		backImage = (ImageView)findViewById(R.id.back);
		searchEdit = (EditText) findViewById(R.id.searchEt);
		categoryImage = (ImageView) findViewById(R.id.categoryImg);
		bookGrid = (PullToRefreshGridView) findViewById(R.id.bookGridView);
		
		bookGrid.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		// BOTH enables both gestures: pull-down reloads from page 1 and pull-up fetches the next
		// page.
		bookGrid.setMode(PullToRefreshBase.Mode.BOTH);
		bookGrid.setOnRefreshListener(this);
		
		backImage.setOnClickListener(this);
		categoryImage.setOnClickListener(this);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN of Enter runs the search, so one key press searches once and
				// not twice. Returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									ShopSearchBookActivity.this
											.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					searchBooks();
				}
				return false;
			}
		});
		bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MarketInfo item = (MarketInfo) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(ShopSearchBookActivity.this,
						DetailMarketBookActivity.class);
				intent.putExtra("isbn", item.isbn);
				startActivity(intent);
			}
		});
	}
	
	private void initData(){
		// With no "id" extra nothing loads until the user submits text.
		if(getIntent().getStringExtra("id") != null){
			searchMode = false;
			if("0".equals(getIntent().getStringExtra("id"))) {
				userMode = true;
				userData = new UserData();
				userData.id = getIntent().getStringExtra("uid");
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(userBooksRunnable);
				} else {
					toastMessageNoNet(this);
				}
				
			} else {
				userMode = false;
				category = new ShopCategoryInfo();
				category.id = getIntent().getStringExtra("id");
				category.shopId = getIntent().getStringExtra("uid");
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(categoryRunnable);
				} else {
					toastMessageNoNet(this);
				}
			}
		}else{
			searchMode = true;
		}
	}
	
	private void searchBooks() {
		searchMode = true;
		userData = new UserData();
		userData.id = getIntent().getStringExtra("uid");
		userData.book_title = searchEdit.getText().toString();
		
		// Clearing the shared list and notifying the old adapter empties the grid at once. Nulling
		// the adapter makes handler build a fresh one for the new results.
		bookItems.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		pageNo = 1;
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(searchRunnable);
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
		case R.id.categoryImg:
			// The category screen starts a new instance of this activity with the chosen id, so
			// this one finishes.
			intent = new Intent(this, ShopCategoryActivity.class);
			intent.putExtra("uid", getIntent().getStringExtra("uid"));
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search_book);
		
		onGroupMoreClick();
		
		initData();
	}
	
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// now_page is set on the shared query just before the call, so it carries the page
				// that is current when the task runs.
				userData.now_page = pageNo;
				books = UserDao.searchBooks(userData);//某店铺某用户下的图书列表搜索
			} catch (Exception e) {
				e.printStackTrace();
				books = null;
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	Runnable categoryRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				category.now_page = pageNo;
				books = ShopCategoryDao.listShopCategoryGoods(category);
			} catch (Exception e) {
				e.printStackTrace();
				books = null;
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	Runnable userBooksRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				userData.now_page = pageNo;
				books = UserDao.getDynamicList(userData);//全部图书
			} catch (Exception e) {
				e.printStackTrace();
				books = null;
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				bookGrid.onRefreshComplete();
				
				// books is null only when the fetch threw: on page 1 the user sees "未找到相关图书", on
				// later pages "已无更多图书". A non-null empty list leaves the grid unchanged.
				if (books == null) {
					if (pageNo == 1) {
						showToast(ShopSearchBookActivity.this, "未找到相关图书");
					}else{
						showToast(ShopSearchBookActivity.this, "已无更多图书");
					}
				} else {
					if (books.size() > 0) {
						bookItems.addAll(books);
						if (adapter == null) {
							adapter = new UserCertainAdapter(ShopSearchBookActivity.this, bookItems);
							bookGrid.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> listviewPullToRefreshBase) {
		
		// Returns to the first page and drops all rows before refetching in the current mode.
		pageNo = 1;
		bookItems.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		if (searchMode) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(searchRunnable);
			} else {
				toastMessageNoNet(this);
			}
		} else {
			if(userMode) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(userBooksRunnable);
				} else {
					toastMessageNoNet(this);
				}
			}else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(categoryRunnable);
				} else {
					toastMessageNoNet(this);
				}
			}
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridView> listviewPullToRefreshBase) {
		
		// The page is advanced before choosing a runnable, for example from 1 to 2, so the fetch
		// returns the next page.
		pageNo++;
		if (searchMode) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(searchRunnable);
			} else {
				toastMessageNoNet(this);
				cancelLoadMore();
			}
		} else {
			if(userMode) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(userBooksRunnable);
				} else {
					toastMessageNoNet(this);
					cancelLoadMore();
				}
			}else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(categoryRunnable);
				} else {
					toastMessageNoNet(this);
					cancelLoadMore();
				}
			}
		}	
	}

	/**
	 * 无网络时撤销本次加载更多
	 */
	private void cancelLoadMore() {
		// Restores the page to its value before the failed pull, for example 3 back to 2, so the
		// next pull-up asks for page 3 again.
		pageNo--;
		completeRefreshLater(bookGrid);
	}
}
