/*
 * Shows one book's header details above a paged list of market listings for its ISBN, and lets the
 * user add a listing to the cart, call or view its seller, or buy it directly. Network work runs
 * on cachedThreadPool: each task stores its result in a field and posts a message code to
 * uiHandler, which updates the views on the main thread. The book lookup (code 100) caches the
 * book in MyApplication.bookSharePre and then starts the market load (code 105), which renders
 * only when both bookLoaded and marketLoaded are set. pageNo and marketItems are shared by the
 * pull-to-refresh callbacks, onRestart and the handler. Buying goes through a quantity dialog
 * whose count settleSingle reads to build a one-item order for SettleAccountActivity.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShopDetailAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.dao.MarketDao;
import com.evvivo.h1h.dao.ShoppingCarDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.evvivo.h1h.model.ShoppingCarInfo;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.utils.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailMarketBookActivity extends MyActivity implements
		ShopDetailAdapter.OnShopActionListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Two-decimal formatter with US symbols, so the separator is always a dot (12.5 gives
	 * "12.50"); it is created in loadData, so settleSingle depends on loadData having run first.
	 */
	public DecimalFormat df;
	/**
	 * Rows of every loaded page; the adapter is built over this same list instance, so clearing it
	 * and calling notifyDataSetChanged empties the view.
	 */
	private List<MarketInfo> marketItems = new ArrayList<MarketInfo>();
	/**
	 * Request object reused for every market page: loadData sets its isbn, loadMarketTask sets
	 * now_page before each call.
	 */
	private MarketInfo marketQuery;
	private MarketList marketList;
	/**
	 * queryBook carries only the ISBN into the lookup; fetchedBook stays null when the lookup
	 * throws.
	 */
	private BookInfo queryBook, fetchedBook;
	/**
	 * Cart count returned by addToCart; null means the add failed and message 106 shows an error
	 * toast.
	 */
	private String addCarResult;
	private ShoppingCarInfo pendingCarInfo;
	private FrameLayout shoppingCarFrame;

	private ImageView backImage;
	private FrameLayout carFrame;
	private TextView carNumText;
	private RelativeLayout payCarLayout;
	private PullToRefreshListView pullListView;
	private ListView contentListView;
	private View headerView;
	private View headerBgView;

	private ImageView bookIconImage;
	private TextView bookNameText;
	private TextView authorText;
	private TextView priceText;
	private ImageView detailImage;
	private RelativeLayout noDataLayout;

	private ShopDetailAdapter marketAdapter;

	private Dialog numDialog;
	/**
	 * 购买弹框
	 */
	private TextView numCloseText;
	private ImageView dialogBookImage;
	private TextView dialogNameText;
	private TextView dialogPriceText;
	private TextView dialogRemainText;
	private RelativeLayout reduceLayout;
	private RelativeLayout addLayout;
	private TextView numText;
	private Button buyButton;
	private TextView blankText;

	/**
	 * Compared in onClick for releaseImg to choose between opening ReleaseActivity to publish or
	 * to edit.
	 */
	private String releaseMode = "发布";
	private ShoppingCarList settleCarList;
	/**
	 * Both must be true before message 105 renders a page; marketLoaded is reset after each
	 * render.
	 */
	private boolean bookLoaded = false, marketLoaded = false;
	/**
	 * One-based page index sent as now_page; pull-down resets it to 1, pull-up increments it.
	 */
	private int pageNo = 1;

	Runnable loadBookTask = new Runnable() {
		@Override
		public void run() {
			try {
				queryBook = new BookInfo();
				queryBook.isbn = marketQuery.isbn;
				fetchedBook = BookApi.getBookByIsbn(queryBook);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when the lookup failed, so the market list still loads and renders without
			// book details.
			bookLoaded = true;
			uiHandler.sendEmptyMessage(100);
		}
	};

	Runnable loadMarketTask = new Runnable() {

		@Override
		public void run() {
			// Reset first so a failed request leaves null instead of the previous page, which
			// message 105 treats as no data.
			marketList = null;
			try {
				marketQuery.now_page = pageNo;
				marketList = MarketDao.getMarketsByBook(marketQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			marketLoaded = true;
			uiHandler.sendEmptyMessage(105);
		}
	};
	Runnable addCarTask = new Runnable() {
		@Override
		public void run() {
			addCarResult = null;
			try {
				addCarResult = ShoppingCarDao.addToCart(pendingCarInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(106);
		}
	};

	/**
	 * Runs on the main thread; message codes 100, 105, 106 and 108 come from the three tasks and
	 * the hint timer.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 100:
				// On a failed lookup the cache and header are left untouched and only the market
				// load proceeds.
				if (fetchedBook != null) {
					if (MyApplication.bookSharePre != null) {
						// Clearing before writing keeps keys from a previously viewed book from
						// surviving into this one.
						MyApplication.bookSharePre.edit().clear().commit();
					}
					MyApplication.bookSharePre
							.edit()
							.putString("image", fetchedBook.image)
							.putString("name", fetchedBook.title)
							.putString("author", fetchedBook.author)
							.putString("publisher", fetchedBook.publisher)
							.putString("pubdate", fetchedBook.pubdate)
							.putString("pages", fetchedBook.pages)
							.putString("price", fetchedBook.price)
							.putString("summary", fetchedBook.summary)
							.putString("isbn", fetchedBook.isbn)
							.commit();

					bookNameText.setText(fetchedBook.title);
					authorText.setText("作者：" + fetchedBook.author);
					priceText.setText("原价：" + fetchedBook.price);
					ImageLoader.loadImageWithPlaceholder(
							DetailMarketBookActivity.this, fetchedBook.image,
							bookIconImage, R.drawable.load_image);
					ImageLoader.loadBackground(DetailMarketBookActivity.this,
							fetchedBook.image, headerBgView);
				}
				// The market load is chained here, after the book is cached, rather than started
				// in parallel from loadData.
				if (isNetworkConnected(DetailMarketBookActivity.this)) {
					cachedThreadPool.execute(loadMarketTask);
				} else {
					toastMessageNoNet(DetailMarketBookActivity.this);
				}

				break;
			case 105:
				// Flags are set by the tasks before they post; resetting marketLoaded means a
				// stray 105 without a new load does nothing.
				if (bookLoaded && marketLoaded) {
					marketLoaded = false;
					pullListView.onRefreshComplete();
					if (marketList != null) {
						// Both "0" and an empty string hide the cart badge; any other value is
						// shown as the count.
						if (marketList.cart_count.equals("0")
								|| marketList.cart_count.equals("")) {
							carFrame.setVisibility(View.GONE);
						} else {
							carFrame.setVisibility(View.VISIBLE);
							carNumText.setText(marketList.cart_count);
						}
						if (marketList.list != null) {
							noDataLayout.setVisibility(View.GONE);
							// Appended, not replaced, so pull-up pages accumulate; pull-down
							// clears the list before requesting page 1.
							marketItems.addAll(marketList.list);
							// The first page with data builds and attaches the adapter; later
							// pages only notify it.
							if (marketAdapter == null) {
								marketAdapter = new ShopDetailAdapter(
										DetailMarketBookActivity.this, marketItems);
								marketAdapter
										.setListener(DetailMarketBookActivity.this);
								pullListView.setAdapter(marketAdapter);
							} else {
								marketAdapter.notifyDataSetChanged();
							}
						} else {
							// A page with no list shows the empty state only for page 1; on later
							// pages the rows already loaded stay as they are.
							if (pageNo == 1) {
								noDataLayout.setVisibility(View.VISIBLE);
								marketAdapter = new ShopDetailAdapter(
										DetailMarketBookActivity.this, marketItems);
								marketAdapter
										.setListener(DetailMarketBookActivity.this);
								pullListView.setAdapter(marketAdapter);
							}
						}
					} else {
						// Same handling as a null list: on page 1 an adapter over the empty list
						// is attached so the header and empty state are still shown.
						if (pageNo == 1) {
							noDataLayout.setVisibility(View.VISIBLE);
							marketAdapter = new ShopDetailAdapter(
									DetailMarketBookActivity.this, marketItems);
							marketAdapter
									.setListener(DetailMarketBookActivity.this);
							pullListView.setAdapter(marketAdapter);
						}
					}

				}
				break;
			case 106:
				if (addCarResult != null) {
					payCarLayout.setVisibility(View.VISIBLE);
					// hide the "added to cart" hint after three seconds
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
								uiHandler.sendEmptyMessage(108);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

					// The badge may have been hidden by a "0" count from the last page load.
					if (View.GONE == carFrame.getVisibility()) {
						carFrame.setVisibility(View.VISIBLE);
					}
					carNumText.setText("" + addCarResult);
				} else {
					toastMessageError(DetailMarketBookActivity.this);
				}
				break;
			case 108:
				payCarLayout.setVisibility(View.GONE);

				break;
			}

		}
	};

	@SuppressWarnings("deprecation")
	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		shoppingCarFrame = (FrameLayout) findViewById(R.id.shoppingCarFt);
		carFrame = (FrameLayout) findViewById(R.id.carFt);
		carNumText = (TextView) findViewById(R.id.carNumTx);
		payCarLayout = (RelativeLayout) findViewById(R.id.payCarRt);

		pullListView = (PullToRefreshListView) findViewById(R.id.mylist);
		android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.FILL_PARENT,
				android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.item_detail_top, null);
		headerView.setLayoutParams(lp);
		headerBgView = headerView.findViewById(R.id.bgView);
		bookIconImage = (ImageView) headerView.findViewById(R.id.bookIconImg);
		bookNameText = (TextView) headerView.findViewById(R.id.booknameTx);
		authorText = (TextView) headerView.findViewById(R.id.authorTx);
		priceText = (TextView) headerView.findViewById(R.id.priceTx);
		detailImage = (ImageView) headerView.findViewById(R.id.detailImg);
		noDataLayout = (RelativeLayout) headerView.findViewById(R.id.noRt);

		// The header holds the book widgets and the empty-state layout, so they scroll with the
		// listings.
		contentListView = pullListView.getRefreshableView();
		// Added before any adapter is set, which older ListView versions require for header views.
		contentListView.addHeaderView(headerView);
		// BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);

		// All these clicks are routed to onClick below, keyed by view id.
		backImage.setOnClickListener(this);
		shoppingCarFrame.setOnClickListener(this);
		payCarLayout.setOnClickListener(this);
		bookIconImage.setOnClickListener(this);
		detailImage.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_market_book);
		onGroupMoreClick();
		loadData();
		// Started here and stopped in onDestroy.
		startLocation();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		pageNo = 1;
		marketItems.clear();
		if (marketAdapter != null) {
			marketAdapter.notifyDataSetChanged();
		}
		marketAdapter = null;
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		stopLocation();
	}

	/**
	 * 结算单个商品 settleSingle
	 * 
	 * @param position
	 */
	private void settleSingle(int position) {
		int price = 1;
		settleCarList = new ShoppingCarList();
		settleCarList.validList = new ArrayList<ShoppingCarInfo>();
		ShoppingCarInfo carInfo = new ShoppingCarInfo();
		carInfo.shop_id = marketItems.get(position).shop_id;
		carInfo.goods_id = marketItems.get(position).id;
		carInfo.shop_name = marketItems.get(position).shop_name;
		carInfo.base_fee = marketItems.get(position).base_fee;
		carInfo.step_fee = marketItems.get(position).step_fee;
		carInfo.city = marketItems.get(position).city;
		// The fee strings are parsed with Double.valueOf, which throws NumberFormatException on
		// non-numeric text.
		if (0 == Double.valueOf(carInfo.base_fee)) {
			if ("1".equals(marketItems.get(position).number)) {
				price = 1;
			} else {
				price = Integer.valueOf(numText.getText().toString());
			}
			double intPrice = Double
					.valueOf(marketItems.get(position).price) * price;
			carInfo.totalPrice = df.format(intPrice);
		} else {
			if ("1".equals(marketItems.get(position).number)) {
				price = 1;
			} else {
				price = Integer.valueOf(numText.getText().toString());
			}
			double intPrice = Double
					.valueOf(marketItems.get(position).price) * price;
			double baseFee = Double.valueOf(carInfo.base_fee);
			double sumPrice = baseFee
					+ (price - 1) * Double.valueOf(carInfo.step_fee);
			carInfo.totalFreight = df.format(sumPrice);
			carInfo.totalPrice = df.format(intPrice + sumPrice);
		}
		carInfo.valid = new ArrayList<ShoppingCarBookInfo>();
		ShoppingCarBookInfo bookInfo = new ShoppingCarBookInfo();
		// Title and cover come from the cached book in bookSharePre, not from the listing.
		bookInfo.goods_name = MyApplication.bookSharePre.getString("name", "");
		bookInfo.image = MyApplication.bookSharePre.getString("image", "");
		bookInfo.price = marketItems.get(position).price;
		if ("1".equals(marketItems.get(position).number)) {
			bookInfo.number = "1";
		} else {
			bookInfo.number = numText.getText().toString();
		}
		carInfo.valid.add(bookInfo);
		settleCarList.validList.add(carInfo);
		Intent intent = new Intent(DetailMarketBookActivity.this,
				SettleAccountActivity.class);
		Bundle bundle = new Bundle();
		// The whole one-shop, one-book list travels as a Serializable extra, with type "single"
		// marking a direct purchase.
		bundle.putSerializable("settleAccount", settleCarList);
		intent.putExtras(bundle);
		intent.putExtra("type", "single");
		startActivity(intent);
	}

	/**
	 * 加载页面上的数据
	 */
	private void loadData() {
		df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
		marketQuery = new MarketInfo();
		if (getIntent().getStringExtra("isbn") != null) {
			marketQuery.isbn = getIntent().getStringExtra("isbn");
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadBookTask);
			} else {
				toastMessageNoNet(this);
			}
		} else {
			marketQuery.isbn = MyApplication.bookSharePre.getString("isbn", "");
			bookNameText.setText(MyApplication.bookSharePre.getString("name",
					""));
			authorText.setText("作者："
					+ MyApplication.bookSharePre.getString("author", ""));
			priceText.setText("原价："
					+ MyApplication.bookSharePre.getString("price", ""));
			ImageLoader.loadImageWithPlaceholder(this,
					MyApplication.bookSharePre.getString("image", ""),
					bookIconImage, R.drawable.load_image);

			// No lookup runs on this path, so the flag is set directly to let message 105 render.
			bookLoaded = true;
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadMarketTask);
			} else {
				toastMessageNoNet(this);
			}
		}
	}

	/**
	 * Builds a full-width dialog anchored to the bottom; its +/- controls keep the count between 1
	 * and the listing's stock.
	 */
	private void showBuyDialog(final int position) {
		numDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		numDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		numDialog.setContentView(R.layout.dialog_detail_market_book_num);

		android.view.Window window1 = numDialog.getWindow();
		WindowManager.LayoutParams params = window1.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window1.setAttributes(params);

		numCloseText = (TextView) numDialog.findViewById(R.id.numcloseTx);
		dialogBookImage = (ImageView) numDialog.findViewById(R.id.bookImg);
		dialogNameText = (TextView) numDialog.findViewById(R.id.nameTx);
		dialogPriceText = (TextView) numDialog.findViewById(R.id.numpriceTx);
		dialogRemainText = (TextView) numDialog.findViewById(R.id.remainTx);
		reduceLayout = (RelativeLayout) numDialog.findViewById(R.id.reduceRt);
		addLayout = (RelativeLayout) numDialog.findViewById(R.id.addRt);
		numText = (TextView) numDialog.findViewById(R.id.numTx);
		buyButton = (Button) numDialog.findViewById(R.id.buyBtn);
		blankText = (TextView) numDialog.findViewById(R.id.blankTx);

		// The cover comes from the cached book, like the title below.
		ImageLoader.loadImageWithPlaceholder(this,
				MyApplication.bookSharePre.getString("image", ""),
				dialogBookImage, R.drawable.load_image);
		dialogNameText.setText(MyApplication.bookSharePre
				.getString("name", ""));
		dialogPriceText.setText("￥" + marketItems.get(position).price);
		dialogRemainText.setText("库存" + marketItems.get(position).number
				+ "本");

		numCloseText.setOnClickListener(this);
		blankText.setOnClickListener(this);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing leaves numText readable, so settleSingle still sees the chosen count.
				numDialog.dismiss();
				settleSingle(position);
			}
		});
		reduceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(numText.getText().toString());
				// At 1 the count stays and the minus control is greyed; otherwise it decrements
				// and re-enables the plus control's colour.
				if (num == 1) {
					numText.setText("1");
					reduceLayout
							.setBackgroundColor(getResources().getColor(
									R.color.gray_fleet));
				} else {
					numText.setText("" + (num - 1));
					addLayout.setBackgroundColor(getResources().getColor(
							R.color.gray_deep));
				}
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int add = Integer.valueOf(numText.getText().toString());
				// At the stock limit the count stays and the plus control is greyed;
				// Integer.valueOf throws if the stock string is not numeric.
				if (add == Integer
						.valueOf(marketItems.get(position).number)) {
					numText.setText("" + add);
					addLayout.setBackgroundColor(getResources().getColor(
							R.color.gray_fleet));
				} else {
					numText.setText("" + (add + 1));
					reduceLayout.setBackgroundColor(getResources().getColor(
							R.color.gray_deep));
				}
			}
		});
		numDialog.setCanceledOnTouchOutside(true);
		numDialog.show();

	}

	@SuppressWarnings("deprecation")
	public void bigImage() {
		final Dialog bigImageDialog = new Dialog(this,
				R.style.ImageloadingDialogStyle);
		bigImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bigImageDialog.setContentView(R.layout.dialog_book_big_image);

		android.view.Window window1 = bigImageDialog.getWindow();
		WindowManager.LayoutParams params = window1.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		window1.setAttributes(params);

		LinearLayout dialogLayout = (LinearLayout) bigImageDialog
				.findViewById(R.id.dialogLt);
		ImageView bigImage = (ImageView) bigImageDialog
				.findViewById(R.id.bigImg);
		ImageLoader.loadImageWithPlaceholder(this,
				MyApplication.bookSharePre.getString("image", ""), bigImage,
				R.drawable.load_image);

		bigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bigImageDialog.cancel();
			}
		});
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bigImageDialog.cancel();
			}
		});
		bigImageDialog.show();
	}

	@Override
	public void doAddCar(int position) {
		MarketInfo marketItem = (MarketInfo) marketAdapter.getItem(position);
		pendingCarInfo = new ShoppingCarInfo();
		pendingCarInfo.goods_id = marketItem.id;
		pendingCarInfo.number = "1";
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(addCarTask);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void doAvatar(int position) {
		Intent intent = new Intent(this, UserCertainActivity.class);
		intent.putExtra("uid", marketItems.get(position).shop_id);
		startActivity(intent);
	}

	@Override
	public void doCallTelphone(int position) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ marketItems.get(position).mobile));
		startActivity(intent);
	}

	@Override
	public void doBuyBook(int position) {
		if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
			showBuyDialog(position);
		} else {
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivity(intentLogin);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		marketItems.clear();
		if (marketAdapter != null) {
			marketAdapter.notifyDataSetChanged();
		}
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadMarketTask);
		} else {
			toastMessageNoNet(this);
			// No request was sent, so message 105 will not stop the refresh spinner; this does it
			// instead.
			completeRefreshLater(pullListView);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadMarketTask);
		} else {
			// Rolled back so the next pull-up asks for the same page again.
			pageNo--;
			toastMessageNoNet(this);
			completeRefreshLater(pullListView);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.shoppingCarFt:
			// Cleared before opening the cart from either the cart icon or the added-to-cart hint.
			isCarBackGone = false;
			strActivity(this, ShoppingCarActivity.class);
			break;
		case R.id.payCarRt:
			isCarBackGone = false;
			strActivity(this, ShoppingCarActivity.class);
			break;
		case R.id.releaseImg:
			if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
				if (releaseMode.equals("发布")) {
					strActivity(this, ReleaseActivity.class, false, false,
							"release");
				} else if (releaseMode.equals("编辑")) {
					Intent intentEdit = new Intent(this, ReleaseActivity.class);
					// Edit mode opens the first loaded listing's id in ReleaseActivity.
					intentEdit.putExtra("marketId", marketList.list.get(0).id);
					intentEdit.putExtra("flg", "edit");
					startActivity(intentEdit);
				}
			} else {
				strActivity(this, LoginActivity.class, false, false);
			}
			break;
		case R.id.bookIconImg:
			bigImage();
			break;
		case R.id.detailImg:
			strActivity(this, BookDetailActivity.class);
			break;
		// The close text and the blank area both dismiss the buy dialog without ordering.
		case R.id.numcloseTx:
			numDialog.dismiss();
			break;
		case R.id.blankTx:
			numDialog.dismiss();
			break;
		}
	}

}
