/*
 * Shows a book list, picked by the "id" extra: its header, plus a paged list of its books inside a
 * pull-to-refresh scroll view. A viewer can share it, collect it, or open a book. Its creator can
 * edit or delete it and remove books. Each action runs a task on the shared pool that calls
 * BookListDao with the bookList query and posts one message: 100 load, 101 collect, 102 delete,
 * 103 remove. BookListDetailHandler applies the reply on the main thread. The load reply also
 * decides whether the viewer is the creator, and from that which bar and menu show and how the
 * adapter behaves. bookList is the query all four tasks read, so its fields must be set before a
 * task starts.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DetailBookListAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookListDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.view.custom.BookListDialog;
import com.evvivo.h1h.view.custom.DialogCollectionToBookList;
import com.evvivo.h1h.view.custom.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单详情
 */
public class DetailBookListActivity extends MyActivity implements DetailBookListAdapter.DetailBookListListener,BookListDialog.BookListDialogListener,PullToRefreshBase.OnRefreshListener2<ScrollView>{
	
	/* 书单信息 */
	BookListInfo bookList,bookDetail;
	String bookId;
	
	/* 数据适配器 */
	DetailBookListAdapter bookAdapter;
	
	/********************主页主控件********************/
	private ImageView backImage;//返回
	/**
	 * 判断是否是书单的创建者
	 */
	RelativeLayout userLayout;
	private ImageView moreImage;
	
	/**
	 * 不是创建者
	 */
	private ImageView shareImage1;
	/**
	 * The visitor's bar, with the second share button and the collect button.
	 */
	RelativeLayout notUserLayout;
	private ImageView shareImage2;
	/**
	 * Set to selected once a collect succeeds.
	 */
	ImageView collectImage;
	
	PullToRefreshScrollView refreshLayout;//滚动主控件
	private ScrollView scrollView;
	ImageView iconImage;//封面图
	TextView bookNumText;//图书数量
	TextView nameText;//书单名称
	RoundImageView peopleImage;//人物头像
	TextView peopleText;//人物昵称
	RelativeLayout detailLayout;//详情
	TextView detailText;//详情内容
	/**
	 * Sits inside the scroll view, so the handler sets its height to fit all rows.
	 */
	ListView bookListView;//图书列表
	RelativeLayout searchLayout;//推荐图书
	RelativeLayout emptyLayout;//无图书时显示的布局
	
	/**
	 * Content of the more popup, rebuilt by every successful load.
	 */
	View popupView;
	private PopupWindow morePopup;//更多弹出框
	private RelativeLayout editLayout;//编辑书单
	private RelativeLayout deleteLayout;//删除书单
	
	/* 书单内容介绍对话框 */
	private View noticeView;
	private TextView noticeTitleText,closeText,noticeText;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Kept so NoticeCloseListener can dismiss it.
	 */
	AlertDialog noticeDialog;	
	
	/********************内容列表中的数据********************/
	List<BookInfo> books = new ArrayList<BookInfo>();
	/**
	 * The last page requested. A pull-up increments it before loading, and a failed or offline
	 * load takes it back by one, never below 1.
	 */
	int pageNumber=1;
	
	/************ 分享 ************/
	private ShareDialog shareDialog;
	
	/********************删除书单或移除书单图书********************/
	private BookListDialog bookListDialog;//书单对话框
	private DialogCollectionToBookList collectDialog;//收藏至书单对话框
	/**
	 * Index in books of the book being removed. Message 103 drops that entry.
	 */
	int selectedIndex;//用户选择书籍的索引
	
	/*************** 其他 ***************/
	boolean isMoreShowing=false;//是否显示更多
	/**
	 * True for viewers who did not create the list. Set by message 100 and passed negated to the
	 * book options dialog.
	 */
	boolean isAdded=false;
	
	/*************** 线程 ***************/
	Runnable loadTask = new BookListLoadTask2(DetailBookListActivity.this);
	/**
	 * All four tasks read the same bookList field, and loadData replaces it before each load.
	 */
	Runnable collectTask = new BookListCollectTask(DetailBookListActivity.this);
	Runnable deleteTask = new BookListDeleteTask(DetailBookListActivity.this);
	Runnable removeTask = new BookListRemoveTask(DetailBookListActivity.this);
	
	/*************** 消息处理器 *************/
	Handler handler = new BookListDetailHandler(this);
	
	/**
	 * 初始化主页所有控件
	 */
	private void initViews(){
		backImage = (ImageView)findViewById(R.id.back);//返回
		userLayout = (RelativeLayout)findViewById(R.id.isUserRt);
		moreImage = (ImageView)findViewById(R.id.more);//更多
		
		/* 非创建者 */
		shareImage1 = (ImageView)findViewById(R.id.share1Img);//分享
		notUserLayout = (RelativeLayout)findViewById(R.id.notUserRt);
		shareImage2 = (ImageView)findViewById(R.id.share2Img);//分享
		collectImage = (ImageView)findViewById(R.id.collectImg);//收藏
		
		refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scrollView);//滚动主控件
		scrollView = refreshLayout.getRefreshableView();
		scrollView.smoothScrollTo(0, 20);
		
		iconImage = (ImageView)findViewById(R.id.iconImg);//封面图
		bookNumText = (TextView)findViewById(R.id.bookNumTx);//图书数量
		nameText = (TextView)findViewById(R.id.nameTx);//书单名称
		peopleImage = (RoundImageView)findViewById(R.id.peopleImg);//人物头像
		peopleText = (TextView)findViewById(R.id.peopleTx);//人物昵称
		detailLayout = (RelativeLayout)findViewById(R.id.detailRt);//详情
		detailText = (TextView)findViewById(R.id.detailTx);//详情内容
		
		bookListView = (ListView)findViewById(R.id.mylist);//图书列表
		bookListView.setFocusable(false);
		searchLayout = (RelativeLayout)findViewById(R.id.noRt);//推荐图书
		emptyLayout = (RelativeLayout)findViewById(R.id.noBookRt);//空缺书单图书布局
		
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");//下拉刷新
		
		backImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		shareImage1.setOnClickListener(this);
		shareImage2.setOnClickListener(this);
		collectImage.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		
		// Starts closed. The popup does not exist until the first successful load and a tap.
		isMoreShowing = false;
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		/********************分享********************/
		shareDialog = new ShareDialog();
		
		/********************书单收藏或移出********************/
		bookListDialog = new BookListDialog();
		// loadData runs on every refresh, so the share and options dialogs are recreated each
		// time.
		bookListDialog.setListener(this);
		
		// A new query on every load, holding the current page. It replaces the query removeBook
		// filled, so its isbn does not carry over.
		bookList = new BookListInfo();
		bookList.id = getIntent().getStringExtra("id");
		bookList.now_page = pageNumber;
		
		/********************检查网络********************/
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(this);
			// Offline, a pull-up's increment is taken back so the next pull-up asks for the same
			// page. Page 1 stays 1.
			if(pageNumber > 1){
				pageNumber--;
			}
			refreshLayout.onRefreshComplete();
		}
		
		// Reused by the detail tap, which gives it a new view each time.
		dialogBuilder = new AlertDialog.Builder(this);
	}
	
	/**
	 * 加载更多界面
	 * @return
	 */
	@SuppressLint("InflateParams") final View createMoreView(){
		// Inflated without a parent because it becomes a PopupWindow's content.
		View view = getLayoutInflater().inflate(R.layout.pop_more_booklist_detail, null);
		ImageView topImage;
		
		topImage = (ImageView)view.findViewById(R.id.top);//留白
		editLayout = (RelativeLayout)view.findViewById(R.id.editRt);//编辑书单
		deleteLayout = (RelativeLayout)view.findViewById(R.id.deleteRt);//删除书单
		// The alpha uses the 0 to 255 scale, so 170 is about two-thirds opaque.
		topImage.setAlpha(170);//透明度
		
		editLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * 显示书单更多功能菜单
	 */
	@SuppressWarnings("deprecation")
	public void showMorePopup(){
		// A new focusable popup on each open. The empty BitmapDrawable background lets an outside
		// tap or the back key close it.
		morePopup = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setOnDismissListener(new BookMoreDismissListener(this));
		morePopup.showAsDropDown(moreImage, 0, 0);
		isMoreShowing = true;
	}
	
	/**
	 * 有图书时点击图书，进入书籍详情。
	 */
	@Override
	public void onContentClick(int position) {
		Intent intent = new Intent(DetailBookListActivity.this,DetailMarketBookActivity.class);
		// position indexes books, the same list the adapter shows.
		intent.putExtra("isbn", books.get(position).isbn);
		startActivity(intent);
	}
	
	/**
	 * 将某本书加入到书单或创建一本新书单
	 */
	@Override
	public void collectBook(AlertDialog dialog, int position) {
		dialog.cancel();
		// Opens the add-to-list dialog for the tapped book's isbn.
		collectDialog = new DialogCollectionToBookList(this, true);
		collectDialog.showCollectDialog(books.get(position).isbn);
	}
	
	/**
	 * 点击删除按钮，显示用户选项
	 */
	@Override
	public void onMoreClick(int position) {
		// The last argument is true only for the creator, because isAdded is the negation of the
		// creator flag.
		bookListDialog.show(this, "收藏至书单", "删除",position,!isAdded);
	}
	
	/**
	 * 将用户选择的书移出当前书单
	 */
	@Override
	public void removeBook(AlertDialog dialog, int position) {
		dialog.cancel();
		// selectedIndex remembers the row for message 103. The isbn and id go into the bookList
		// query that BookListRemoveTask sends.
		selectedIndex = position;
		bookList.isbn = books.get(position).isbn;
		bookList.id = getIntent().getStringExtra("id");
		
		if(isNetworkConnected(DetailBookListActivity.this)){
			cachedThreadPool.execute(removeTask);
		}else{
			toastMessageNoNet(DetailBookListActivity.this);
		}
	}
	
	/**
	 * 点击事件相应
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.noRt:
			strActivity(this, SearchActivity.class,false,false,"BookOrUser");
			break;
		case R.id.detailRt: //书单介绍
			// bookDetail is set by the first successful load. Before that, there is no brief to
			// show.
			if(bookDetail == null){
				break;
			}
			//自定义布局，加入到对话框
			noticeView = getLayoutInflater().inflate(R.layout.dialog_group_notice, null);
			noticeTitleText = (TextView)noticeView.findViewById(R.id.title);//标题行
			closeText = (TextView)noticeView.findViewById(R.id.closeTx);//关闭按钮
			noticeText = (TextView)noticeView.findViewById(R.id.noticeTx); //内容
			
			//创建对话框显示信息
			noticeTitleText.setText("书单介绍");
			noticeText.setText(bookDetail.brief);
			//对话框设置
			dialogBuilder.setView(noticeView); //创建对话框
			closeText.setOnClickListener(new NoticeCloseListener(this));//关闭对话框监听
			noticeDialog = dialogBuilder.show();//显示对话框
			
			break;
		case R.id.more: //更多中的两个选项
			if(isMoreShowing){
				morePopup.dismiss();
			}else{
				showMorePopup();
			}
			break;	
		/* 分享 */
		case R.id.share1Img:
			// Both share buttons, on the creator's bar and the visitor's bar, use the share fields
			// that message 100 fills.
			shareDialog.showWebShare(DetailBookListActivity.this, shareTitle, shareText, shareUrl, shareImg);
			break;
		case R.id.share2Img:
			shareDialog.showWebShare(DetailBookListActivity.this, shareTitle, shareText, shareUrl, shareImg);
			break;
		/* 收藏书单 */
		case R.id.collectImg:
			if(isNetworkConnected(this)){
				// The reply comes back as message 101.
				cachedThreadPool.execute(collectTask);
			}else{
				toastMessageNoNet(this);
			}
			break;
		/* 编辑书单 */
		case R.id.editRt:
			/* 传递intent参数并进入创建书单界面 */
			Intent intent = new Intent(DetailBookListActivity.this,BookListCreateActivity.class);
			intent.putExtra("type", "edit");
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("avatar", bookDetail.avatar);
			intent.putExtra("title", bookDetail.title);
			intent.putExtra("brief", bookDetail.brief);
			intent.putExtra("city", bookDetail.city);
			intent.putExtra("poi_name", bookDetail.poi_name);
			intent.putExtra("longitude", bookDetail.longitude);
			intent.putExtra("latitude", bookDetail.latitude);
			startActivity(intent);
			break;
		/* 删除书单 */
		case R.id.deleteRt:
			// The reply comes back as message 102.
			if(isNetworkConnected(this)){
				cachedThreadPool.execute(deleteTask);
			}else{
				toastMessageNoNet(this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_list_book);
		initViews();
		loadData();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Starts over at page 1. books is cleared and the adapter dropped, so message 100 builds a
		// new adapter on the refilled list.
		pageNumber = 1;
		bookList.now_page = pageNumber;
		bookAdapter = null;
		books.clear();
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// loadData copies the new pageNumber into a fresh query, and message 100 appends that
		// page's books.
		pageNumber++;
		bookList.now_page = pageNumber;
		loadData();
	}
	
}

/**
 * Loads the list with page pageNumber of its books (booklist.detail).
 */
class BookListLoadTask2 implements Runnable {

	private DetailBookListActivity activity;

	BookListLoadTask2(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BookListInfo detail = null;
		try {
			// Reads the current bookList, which loadData replaced just before starting this task.
			detail = BookListDao.getBookListDetail(activity.bookList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// detail stays null on an exception, and the handler treats that as a failure.
		activity.handler.obtainMessage(100, detail).sendToTarget();
	}
}

/**
 * 收藏书单 (booklist.collect).
 */
class BookListCollectTask implements Runnable {

	private DetailBookListActivity activity;

	BookListCollectTask(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		try {
			result = BookListDao.collectBookList(activity.bookList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Carries the server's reply, or null on failure.
		activity.handler.obtainMessage(101, result).sendToTarget();
	}
}

/**
 * 删除书单 (booklist.delete).
 */
class BookListDeleteTask implements Runnable {

	private DetailBookListActivity activity;

	BookListDeleteTask(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		try {
			result = BookListDao.deleteBookList(activity.bookList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null reply makes the handler finish the screen.
		activity.handler.obtainMessage(102, result).sendToTarget();
	}
}

/**
 * Takes the selected book (bookList.isbn) out of the list (booklist.delete_book); the reply is the
 * list's book count.
 */
class BookListRemoveTask implements Runnable {

	private DetailBookListActivity activity;

	BookListRemoveTask(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		try {
			result = BookListDao.deleteBook(activity.bookList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is the new book count as a string, shown as is by message 103.
		activity.handler.obtainMessage(103, result).sendToTarget();
	}
}

/**
 * 100: the header, the creator's or the visitor's bar and the page of books; 101: collected;
 * 102: deleted, back; 103: the selected book removed. A null result shows the server's message.
 */
class BookListDetailHandler extends Handler {

	private DetailBookListActivity activity;

	BookListDetailHandler(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100) {
			// Only loads use the pull-to-refresh spinner, so only message 100 stops it.
			activity.refreshLayout.onRefreshComplete();
		}
		if (msg.obj == null) {
			// A failed pull-up gives its page back so the next pull-up retries it. For example,
			// pageNumber 3 falls back to 2.
			if (msg.what == 100 && activity.pageNumber > 1) {
				activity.pageNumber--;
			}
			activity.toastMessageError(activity);
			return;
		}
		switch (msg.what) {
		case 100:
			BookListInfo detail = (BookListInfo) msg.obj;
			activity.bookDetail = detail;
			activity.imageLoader01.displayImage(detail.avatar, activity.iconImage, activity.displayImageOptionsBookList);
			// book_num is a string and is shown as is.
			activity.bookNumText.setText(detail.book_num);
			activity.nameText.setText(detail.title);
			activity.imageLoader01.displayImage(detail.user_avatar, activity.peopleImage, activity.displayImageOptionsIcon);
			activity.peopleText.setText(detail.nickname);
			activity.detailText.setText(detail.brief);
			// Only the creator gets the more menu (edit, delete) and may delete a book from the list.
			boolean creator = detail.user_id.equals(MyApplication.userSharePre.getString("userId", ""));
			activity.userLayout.setVisibility(creator ? View.VISIBLE : View.GONE);
			activity.notUserLayout.setVisibility(creator ? View.GONE : View.VISIBLE);
			// isAdded decides whether the book options dialog offers removal, as set up in
			// onMoreClick.
			activity.isAdded = !creator;
			// Rebuilt on every load, replacing the view that the next showMorePopup wraps.
			activity.popupView = activity.createMoreView();
			// A book list has no web page of its own: the share links the app's download page.
			activity.shareTitle = detail.title;
			activity.shareText = detail.brief;
			activity.shareUrl = "http://api.bookshare.example/Html/download";
			activity.shareImg = detail.avatar;
			// Books are appended, since a pull-down has already cleared the list and a pull-up
			// adds the next page.
			activity.books.addAll(detail.books);
			// The adapter is built once per refresh with the creator flag and the list id. Later
			// pages only notify it.
			if (activity.bookAdapter == null) {
				activity.bookAdapter = new DetailBookListAdapter(activity, activity.books, creator, detail.id);
				activity.bookAdapter.setDetailBookListInterface(activity);
				activity.bookListView.setAdapter(activity.bookAdapter);
			} else {
				activity.bookAdapter.notifyDataSetChanged();
			}
			break;
		case 101:
			activity.collectImage.setSelected(true);
			activity.toastMessage(activity, "收藏成功");
			// Screens listening for "action.refreshMyBookList" reload their lists.
			activity.sendBroadcast(new Intent("action.refreshMyBookList"));
			// return skips the height and empty-layout updates, which a collect does not change.
			return;
		case 102:
			activity.toastMessage(activity, "删除成功");
			activity.sendBroadcast(new Intent("action.refreshMyBookList"));
			// The list is gone, so the screen closes, skipping the list updates below.
			activity.finish();
			return;
		case 103:
			// selectedIndex still refers to the row tapped in removeBook. Removing index 2 of 5
			// books leaves 4, and the later rows shift up by one.
			activity.books.remove(activity.selectedIndex);
			activity.bookAdapter.notifyDataSetChanged();
			activity.bookNumText.setText((String) msg.obj);
			activity.sendBroadcast(new Intent("action.refreshMyBookList"));
			break;
		}
		// The list sits inside a scroll view, so after each change its height is set to fit all
		// its rows.
		activity.setListViewHeightBasedOnChildren(activity.bookListView);
		// Shows the empty layout when no books remain, whether after a load or after a removal.
		activity.emptyLayout.setVisibility(activity.books.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

/**
 * The more menu was closed (by a tap outside or back).
 */
class BookMoreDismissListener implements PopupWindow.OnDismissListener {

	private DetailBookListActivity activity;

	BookMoreDismissListener(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.isMoreShowing = false;
	}
}

/**
 * 关闭书单介绍
 */
class NoticeCloseListener implements View.OnClickListener {

	private DetailBookListActivity activity;

	NoticeCloseListener(DetailBookListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Closes the intro dialog shown by the detail tap.
		activity.noticeDialog.dismiss();
	}
}
