/*
 * Shows the books in one category of a reading group and lets the user filter them by title, tick
 * books, move the ticked ones to another category, or rename or delete the category. Each server
 * call runs on cachedThreadPool through the single queryTask, chosen by currentQuery.queryStatus.
 * Results land in the shared fields bookList, databack and typeList, and handler updates the views
 * for the same code. Moving takes two requests: 103 loads the categories for a picker dialog, and
 * picking one sends 102 with the ISBNs that the remove button collected. A successful move reloads
 * the list with 100. The "id", "groupId" and "typeName" intent extras identify the category
 * throughout.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupTypeBookAdapter;
import com.evvivo.h1h.adapter.RemoveCategoryAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.GroupCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupTypeBookActivity extends MyActivity {
	private GroupCategoryInfo currentQuery;
	private List<BookInfo> bookList;
	private List<BookInfo> filterBookList;
	private List<GroupCategoryInfo> typeList = new ArrayList<GroupCategoryInfo>();
	private AlertDialog dialog;
	private AlertDialog.Builder adBuilder;

	private WindowManager mWindowManager;
	private GroupTypeBookAdapter bookAdapter;
	private RemoveCategoryAdapter typeAdapter;
	private String databack;
	private ListView mylist, typeListView;
	private ImageView back, jindu;
	private TextView title, noBook, search, cancel, sure, deleteCancel;
	private EditText query;
	private CheckBox allCb;
	private Button remove;
	private View popupMenu;
	private View removeTypeLayout;
	private View deleteMenu;

	/**
	 * Only used inside one item click. It counts the ticked rows there and is reset to 0 at the
	 * end of that handler.
	 */
	private int selectNum = 0;// 已选几项
	/**
	 * Set true when the more popup is shown and false by its dismiss listener, so a tap on the
	 * more button either opens or closes the popup.
	 */
	private boolean isShow = false;
	/**
	 * Comma-separated ISBNs with a trailing comma, for example "a,b,". The picker strips the last
	 * character before sending them.
	 */
	private String isbnIds = "";
	
	private void initViews(){		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.titleTx);
		jindu = (ImageView) findViewById(R.id.more);
		noBook = (TextView) findViewById(R.id.noBookTx);
		query = (EditText) findViewById(R.id.searchEt);
		search = (TextView) findViewById(R.id.searchTx);
		allCb = (CheckBox) findViewById(R.id.allCb);
		remove = (Button) findViewById(R.id.removeBtn);
		mylist = (ListView) findViewById(R.id.mylist);
		back.setOnClickListener(this);
		jindu.setOnClickListener(this);
		search.setOnClickListener(this);
		allCb.setOnClickListener(this);
		remove.setOnClickListener(this);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tick state lives in the adapter's static selection map keyed by row position,
				// not in the checkbox. After storing it, all rows are recounted to keep the
				// select-all box in step. For example, 3 rows with all 3 ticked gives 3 == size,
				// so select-all is checked.
				GroupTypeBookAdapter.ViewHolder holder = (GroupTypeBookAdapter.ViewHolder) view.getTag();
				holder.bookCb.toggle();
				GroupTypeBookAdapter.getIsSelected().put(position,
						holder.bookCb.isChecked());
				for (int i = 0; i < GroupTypeBookAdapter.getData().size(); i++) {
					if (GroupTypeBookAdapter.getIsSelected().get(i)) {

						selectNum++;// 统计选中的条目数
					}
				}
				// The final state is set explicitly after the toggle, so only the equality decides
				// whether select-all ends up checked.
				if (selectNum == GroupTypeBookAdapter.getData().size())
				{
					allCb.toggle();
					allCb.setChecked(true);
				} else {
					allCb.toggle();
					allCb.setChecked(false);
				}
				selectNum = 0;// 计数器归零
			}

		});
		
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit puts the button back to search mode, so the next tap runs a new filter
				// instead of cancelling the old one.
				search.setText("搜索");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The popup view is inflated once here and reused each time onGroupMoreClick builds or
		// shows the popup.
		popupMenu = createPopupMenu();
		isShow = false;
	}
	
	private void initData() {
		title.setText(getIntent().getStringExtra("typeName"));
		// For the category named "未分类" the more button is hidden, so rename and delete cannot be
		// reached.
		if("未分类".equals(getIntent().getStringExtra("typeName"))){
			jindu.setVisibility(View.GONE);
		}
		adBuilder = new AlertDialog.Builder(GroupTypeBookActivity.this);
		if (isNetworkConnected(this)) {
			currentQuery = new GroupCategoryInfo();
			currentQuery.queryStatus = 100;
			currentQuery.id = getIntent().getStringExtra("id");
			currentQuery.read_group_id = getIntent().getStringExtra("groupId");
			cachedThreadPool.execute(queryTask);
		} else {
			toastMessageNoNet(this);
			// When offline the list is never loaded, and search and remove stay disabled.
			search.setClickable(false);
			remove.setClickable(false);
		}
		
	}
	
	// queryStatus selects the request and is sent on to the handler as the message code
	Runnable queryTask=new Runnable() {
		public void run() {
			// Exceptions are printed and the message is still sent. The handler then judges
			// the request by the result field, which is cleared when the request throws.
			try {
				switch (currentQuery.queryStatus) {
				case 100:
					bookList = GroupCategoryDao.listCategoryBooks(currentQuery);
					break;
				case 101:
					databack = GroupCategoryDao.deleteCategory(currentQuery);
					break;
				case 102:
					databack = GroupCategoryDao.removeCategory(currentQuery);
					break;
				case 103:
					typeList = GroupCategoryDao.listCategories(currentQuery);
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				databack = null;
			}
			// The message code equals queryStatus, so the handler branch always matches the
			// request that just ran.
			handler.sendEmptyMessage(currentQuery.queryStatus);
		}
	};

	/**
	 * Created on the main thread as a field initializer, so the views can be changed here.
	 */
	android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 100:
				// A null book list shows the empty text and disables search, select-all and
				// remove.
				if (bookList != null) {
					mylist.setVisibility(View.VISIBLE);
					noBook.setVisibility(View.GONE);
					bookAdapter = new GroupTypeBookAdapter(
							GroupTypeBookActivity.this, bookList);
					mylist.setAdapter(bookAdapter);
				} else {
					mylist.setVisibility(View.GONE);
					noBook.setVisibility(View.VISIBLE);
					search.setClickable(false);
					allCb.setClickable(false);
					remove.setClickable(false);
				}
				break;
			case 101:
				// On success a refresh broadcast tells other screens to reload the group, and then
				// this screen closes.
				if (databack != null) {
					showToast(GroupTypeBookActivity.this, "删除成功");
					Intent i = new Intent();
					i.setAction("action.refreshGroupCertain");
					sendBroadcast(i);
					finish();
				}
				else{
					toastMessageError(GroupTypeBookActivity.this);
				}
				break;
			case 102:
				// The picker dialog closes before the result is checked, on success and on failure
				// alike.
				dialog.cancel();
				if(databack!=null){
					isbnIds="";
					showToast(GroupTypeBookActivity.this, "移动成功");
					if(isNetworkConnected(GroupTypeBookActivity.this)){
						currentQuery = new GroupCategoryInfo();
						currentQuery.queryStatus = 100;
						currentQuery.id = getIntent().getStringExtra("id");
						currentQuery.read_group_id = getIntent().getStringExtra("groupId");
						// The reload builds a new adapter over the fresh book list, which drops
						// the moved books from view.
						cachedThreadPool.execute(queryTask);
					}else{
						toastMessageNoNet(GroupTypeBookActivity.this);
					}
				}else{
					toastMessageError(GroupTypeBookActivity.this);
				}
				break;
			case 103:
				if(typeList!=null){
					// The picker layout is inflated anew on every request. The builder is shared
					// with the delete dialog, so setView replaces whatever view it held.
					removeTypeLayout = getLayoutInflater().inflate(
							R.layout.dialog_remove_type_book, null);
					cancel = (TextView) removeTypeLayout
							.findViewById(R.id.closeTx);
					typeListView = (ListView) removeTypeLayout
							.findViewById(R.id.typeList);
					typeAdapter = new RemoveCategoryAdapter(
							GroupTypeBookActivity.this, typeList);
					typeListView.setAdapter(typeAdapter);
					adBuilder.setView(removeTypeLayout);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							GroupCategoryInfo typeInfo = (GroupCategoryInfo) parent
									.getAdapter().getItem(position);
							// This reuses the query object from request 103, which already carries
							// read_group_id. For example, "978a,978b," becomes "978a,978b" once
							// the trailing comma is stripped.
							currentQuery.queryStatus = 102;
							currentQuery.read_group_id = getIntent().getStringExtra("groupId");
							currentQuery.isbn = isbnIds.substring(0, isbnIds.length() - 1);
							currentQuery.target_category = typeInfo.id;
							cachedThreadPool.execute(queryTask);
						}

					});

					dialog = adBuilder.show();
					// Up to 6 categories wrap their height. More categories get a fixed height of
					// 0.8 × the screen width. For example, on a 1080 px wide screen the dialog is
					// 972 × 864 px.
					if (typeList.size() <= 6) {
						dialog.getWindow().setLayout(
								(int) (mWindowManager.getDefaultDisplay().getWidth() * 0.9),
								LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						dialog.getWindow().setLayout(
								(int) (mWindowManager.getDefaultDisplay().getWidth() * 0.9),
								(int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8));
					}
				}
				else{
					toastMessageError(GroupTypeBookActivity.this);
				}
				break;
			}
		}
	};

	private void refreshAdapter() {
		bookAdapter.notifyDataSetChanged();
	}

	private PopupWindow morePopupWindow;

	@SuppressLint("InflateParams")
	private View createPopupMenu() {
		// Edit and delete taps in the popup go to this activity's onClick.
		View popupView = getLayoutInflater().inflate(R.layout.pop_more_group_type_book, null);
		ImageView top = (ImageView) popupView.findViewById(R.id.top);
		TextView editText = (TextView) popupView.findViewById(R.id.editTx);
		TextView deleteText = (TextView) popupView.findViewById(R.id.deleteTx);
		top.setAlpha(170);
		editText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		return popupView;
	}

	public void onGroupMoreClick() {
		if (morePopupWindow == null) {
			morePopupWindow = new PopupWindow(popupMenu,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so the focusable popup can be dismissed by a touch
			// outside it.
			morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							isShow = false;
						}
					});
		}
		// Shifted 245 px to the left of the more button.
		morePopupWindow.showAsDropDown(jindu, -245, 0);
		isShow = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the edit screen. It always returns result code 0 with the name: the saved
		// one, or the unchanged one when the user leaves with back.
		if (requestCode == 0 && resultCode == 0) {
			title.setText(data.getStringExtra("typeName"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				if (isShow == true) {
					morePopupWindow.dismiss();
				} else {
					onGroupMoreClick();
				}
				break;
			case R.id.editTx: {
				morePopupWindow.dismiss();
				Intent i = new Intent(GroupTypeBookActivity.this,
						GroupTypeEditActivity.class);
				i.putExtra("type", "edit");
				i.putExtra("id", getIntent().getStringExtra("id"));
				i.putExtra("groupId", getIntent().getStringExtra("groupId"));
				i.putExtra("typeName", getIntent().getStringExtra("typeName"));
				// Request code 0 is the one onActivityResult matches to update the title.
				startActivityForResult(i, 0);
				break;
			}
			case R.id.searchTx:
				// One button serves as both search and cancel, and its label decides which. In
				// search mode an empty query restores the full list.
				if ("搜索".equals(search.getText().toString())) {
					if (query.getText().toString() == null
							|| "".equals(query.getText().toString())) {

						bookAdapter = new GroupTypeBookAdapter(
								GroupTypeBookActivity.this, bookList);
						mylist.setAdapter(bookAdapter);

						search.setText("搜索");
						query.setText("");
					} else {
						filterBookList = new ArrayList<BookInfo>();
						for (int i = 0; i < bookList.size(); i++) {
							// The match is a plain substring test on the title, so it is
							// case-sensitive.
							if (bookList.get(i).title.contains(query.getText()
									.toString())) {
								filterBookList.add(bookList.get(i));
							}
						}

						// Row positions change in the filtered list, so every flag for the full
						// list is cleared first.
						for (int i = 0; i < bookList.size(); i++) {
							GroupTypeBookAdapter.getIsSelected()
									.put(i, false);
						}
						bookAdapter = new GroupTypeBookAdapter(
								GroupTypeBookActivity.this, filterBookList);
						mylist.setAdapter(bookAdapter);
						search.setText("取消");
					}
				} else {

					// In cancel mode the full list returns. Clearing the query also fires the text
					// watcher, which sets the label back to search.
					bookAdapter = new GroupTypeBookAdapter(
							GroupTypeBookActivity.this, bookList);
					mylist.setAdapter(bookAdapter);

					search.setText("搜索");
					query.setText("");
				}
				break;
			case R.id.allCb:
				if (bookAdapter != null) {
					if (allCb.isChecked()) {
						// Flags are set for every index of the full book list, even while a
						// shorter filtered list is shown.
						for (int i = 0; i < bookList.size(); i++) {
							GroupTypeBookAdapter.getIsSelected().put(
									i, true);
						}
						refreshAdapter();

					} else {

						for (int i = 0; i < bookList.size(); i++) {
							GroupTypeBookAdapter.getIsSelected().put(
									i, false);
						}
						refreshAdapter();
					}
				}
				break;
			case R.id.removeBtn:

				isbnIds = "";
				// This walks the list the current adapter shows, filtered or full, and collects
				// the ISBN of each flagged position.
				for (int i = 0; i < bookAdapter.list.size(); i++) {
					if (GroupTypeBookAdapter.getIsSelected()
							.get(i)) {
						isbnIds=isbnIds+bookAdapter.list.get(i).isbn+",";
					}
				}

				// With nothing ticked only a toast appears. Otherwise the category list is
				// fetched, and its handler opens the picker.
				if (isbnIds != "") {
					if(isNetworkConnected(this)){
						currentQuery = new GroupCategoryInfo();
						currentQuery.queryStatus = 103;
						currentQuery.read_group_id = getIntent().getStringExtra("groupId");
						cachedThreadPool.execute(queryTask);
					}else{
						toastMessageNoNet(this);
					}
				}
				else{
					toastMessageCenter(GroupTypeBookActivity.this, "请至少选择一本图书");
				}
				break;
			case R.id.deleteTx:
				morePopupWindow.dismiss();
				deleteMenu = getLayoutInflater().inflate(
						R.layout.dialog_delete_type_book, null);
				deleteCancel = (TextView) deleteMenu
						.findViewById(R.id.dgcancleTx);
				sure = (TextView) deleteMenu.findViewById(R.id.dgdeleteTx);
				// The confirmation dialog is rebuilt on each tap.
				adBuilder.setView(deleteMenu);
				deleteCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete request carries only the category id. The dialog closes
						// whether or not the request was started.
						if (isNetworkConnected(GroupTypeBookActivity.this)) {
							currentQuery = new GroupCategoryInfo();
							currentQuery.queryStatus = 101;
							currentQuery.id = getIntent().getStringExtra("id");
							cachedThreadPool.execute(queryTask);
						} else {
							toastMessageNoNet(GroupTypeBookActivity.this);
						}

						dialog.cancel();
					}
				});
				dialog = adBuilder.show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_type_book);		
		// initViews must run first, because initData uses title, jindu, search and remove.
		initViews();
		initData();
	}
}
