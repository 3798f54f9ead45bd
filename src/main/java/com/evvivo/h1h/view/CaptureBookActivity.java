/*
 * Decides what a scanned code means, looks it up on a worker thread, then moves to the matching
 * screen. handleDecode picks one lookup Runnable from the "type" extra or from the shape of the
 * text and runs it on cachedThreadPool. Each Runnable stores its answer in a field and posts a
 * code to messageHandler. On the main thread, messageHandler caches book details in
 * MyApplication.bookSharePre and either starts the next activity or closes with a "book_not_found"
 * result. Two paths chain a second lookup: a market miss starts bookBorrowTask, and a drift serial
 * lookup starts groupLookupTask.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.dao.CampaignDao;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.dao.MarketDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.MarketInfo;
import com.google.zxing.Result;

/**
 * 
 * 扫描图书主界面
 *
 */
public class CaptureBookActivity extends CaptureBaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Each query and result pair is written by a worker Runnable and read by messageHandler after
	 * the matching message arrives.
	 */
	private BookInfo bookQuery;
	private BookInfo bookResult;

	private MarketInfo marketQuery;
	private MarketInfo marketResult;

	private DriftScoreInfo scoreQuery;
	private DriftScoreInfo scoreResult;
	private DriftInfo driftResult;

	private GroupInfo groupQuery;
	private GroupInfo groupResult;
	/**
	 * Written in case 106 and read in case 108 to choose the group screen or the book screen.
	 */
	private boolean isDriftToGroup = false;
	
	/**
	 * 拍摄基础
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * 拍摄完成后跳转
	 */	
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		super.handleDecode(rawResult, barcode);
		// A "type" extra takes priority over the scanned text. Any value other than
		// "driftISBNRelease" and "receive" does nothing.
		if ((getIntent().getStringExtra("type")) != null) {
			if (getIntent().getStringExtra("type").equals("driftISBNRelease")) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(bookReleaseTask);
				} else {
					toastMessageNoNet(this);
				}
			} else if (getIntent().getStringExtra("type").equals("receive")) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(receiveTask);
				} else {
					toastMessageNoNet(this);
				}
			}
		} else if (isbn.contains("rgqr.")) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(scoreLookupTask);
			} else {
				toastMessageNoNet(this);
			}
		} else {
			// Text starting with "97", such as "9787…", is treated as an ISBN and checked against
			// the market first; any other text is treated as a drift serial number.
			if (isbn.startsWith("97")) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(marketLookupTask);
				} else {
					toastMessageNoNet(this);
				}
			} else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(driftLookupTask);
				} else {
					toastMessageNoNet(this);
				}
			}
		}
	}

	Runnable marketLookupTask = new Runnable() {

		@Override
		public void run() {
			// Exceptions are swallowed and 102 is sent anyway, so a failed lookup takes the same
			// path as a miss.
			try {
				marketQuery = new MarketInfo();
				marketQuery.isbn = isbn;
				marketResult = MarketDao.getHeldMarket(marketQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(102);
		}
	};

	Runnable bookReleaseTask = new Runnable() {

		@Override
		public void run() {
			try {
				bookQuery = new BookInfo();
				bookQuery.isbn = isbn;
				bookResult = BookApi.getBookSeries(bookQuery);
				// Code 100 is sent even when the call returns null, and case 100 handles that;
				// only an exception sends 104.
				messageHandler.sendEmptyMessage(100);
			} catch (Exception e) {
				messageHandler.sendEmptyMessage(104);
				e.printStackTrace();
			}
		}
	};

	Runnable bookBorrowTask = new Runnable() {

		@Override
		public void run() {
			try {
				bookQuery = new BookInfo();
				bookQuery.isbn = isbn;
				bookResult = BookApi.getBookByIsbn(bookQuery);
				messageHandler.sendEmptyMessage(101);
			} catch (Exception e) {
				messageHandler.sendEmptyMessage(104);
				e.printStackTrace();
			}
		}
	};

	Runnable scoreLookupTask = new Runnable() {

		@Override
		public void run() {
			try {
				scoreQuery = new DriftScoreInfo();
				// The whole scanned text is sent as the QR value.
				scoreQuery.qr = isbn;
				scoreResult = DriftApi.scanDriftReadGroupQr(scoreQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(105);
		}
	};

	Runnable driftLookupTask = new Runnable() {

		@Override
		public void run() {
			try {
				scoreQuery = new DriftScoreInfo();
				scoreQuery.sn = isbn;
				driftResult = DriftApi.scanDrift(scoreQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(106);
		}
	};

	/**
	 * The campaign ("id") receives the scanned book from the donor ("mobile").
	 */
	Runnable receiveTask = new Runnable() {

		@Override
		public void run() {
			// Stays null when donateBook throws, so case 109 shows an error.
			String result = null;
			try {
				CampaignInfo campaign = new CampaignInfo();
				campaign.id = getIntent().getStringExtra("id");
				campaign.mobile = getIntent().getStringExtra("mobile");
				campaign.isbn = isbn;
				result = CampaignDao.donateBook(campaign);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.obtainMessage(109, result).sendToTarget();
		}
	};

	Runnable groupLookupTask = new Runnable() {

		@Override
		public void run() {
			try {
				// groupQuery is filled in by case 106 just before this task is queued.
				groupResult = GroupDao.getGroupInfo(groupQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(108);
		}
	};

	/**
	 * Message codes: 100 release lookup, 101 borrow lookup, 102 market lookup, 104 lookup failed,
	 * 105 score QR, 106 drift serial, 108 group lookup, 109 book received. The handler is created with the activity
	 * on the main thread, so it runs there.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (bookResult != null) {
					if (MyApplication.bookSharePre != null) {
						// Clearing first stops keys from an earlier scan, such as isbnExt, from
						// surviving alongside the new book.
						MyApplication.bookSharePre.edit().clear().commit();
					}

					MyApplication.bookSharePre.edit()
							.putString("image", bookResult.image)
							.putString("name", bookResult.title)
							.putString("author", bookResult.author)
							.putString("publisher", bookResult.publisher)
							.putString("pubdate", bookResult.pubdate)
							.putString("pages", bookResult.pages)
							.putString("price", bookResult.price)
							.putString("summary", bookResult.summary)
							.putBoolean("isSeries", bookResult.isSeries)
							.putBoolean("isOneSeries", bookResult.isOneSeries)
							.putString("isbn", bookResult.isbn)
							.putString("isbnExt", bookResult.isbnExt).commit();

					Intent intent;
					// A book outside any series, or in a series of one, goes straight to the group
					// book screen; for example isSeries true and isOneSeries false opens series
					// selection instead.
					if ((bookResult.isSeries && bookResult.isOneSeries)
							|| (!bookResult.isSeries)) {
						intent = new Intent(CaptureBookActivity.this,
								GroupDriftBookActivity.class);
					} else {
						intent = new Intent(CaptureBookActivity.this,
								BookSeriesSelectActivity.class);
					}
					// Read group extras received by this scanner are passed on to the next screen.
					intent.putExtra("type", "driftISBNRelease");
					intent.putExtra("sn", getIntent().getStringExtra("sn"));
					intent.putExtra("readGroupName", 
						getIntent().getStringExtra("readGroupName"));
					intent.putExtra("readGroupId", 
						getIntent().getStringExtra("readGroupId"));
					intent.putExtra("readGroupImage", 
						getIntent().getStringExtra("readGroupImage"));
					intent.putExtra("enter", getIntent().getStringExtra("enter"));
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("book_not_found", "book_not_found");
					// Result code 100 with the book_not_found extra tells the caller the ISBN gave
					// no book.
					setResult(100, intent);
					finish();
				}
				break;
			case 101:
				if (bookResult != null) {
					if (MyApplication.bookSharePre != null) {
						MyApplication.bookSharePre.edit().clear().commit();
					}

					MyApplication.bookSharePre.edit()
							.putString("image", bookResult.image)
							.putString("name", bookResult.title)
							.putString("author", bookResult.author)
							.putString("publisher", bookResult.publisher)
							.putString("pubdate", bookResult.pubdate)
							.putString("pages", bookResult.pages)
							.putString("price", bookResult.price)
							.putString("summary", bookResult.summary)
							.putString("isbn", bookResult.isbn).commit();
					
					// An empty or "0" mobile counts as unbound, so binding is asked for first;
					// this branch does not finish the scanner.
					if (MyApplication.userSharePre.getString("mobile", "").equals("")
							|| MyApplication.userSharePre.getString("mobile", "")
								.equals("0")) {
						Intent intent = new Intent(CaptureBookActivity.this,
								BindMobileActivity.class);
						intent.putExtra("type", "release");
						startActivity(intent);
					} else {
						strActivity(CaptureBookActivity.this, ReleaseActivity.class,
							Boolean.valueOf(true), Boolean.valueOf(true),
							"release");
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("book_not_found", "book_not_found");
					setResult(100, intent);
					finish();
				}
				break;
			case 102:
				if (marketResult != null) {
					// Nothing is cleared here, so keys this case does not write, such as summary,
					// keep whatever value was stored before.
					MyApplication.bookSharePre.edit()
							.putString("image", marketResult.image)
							.putString("name", marketResult.book_title)
							.putString("author", marketResult.author)
							.putString("publisher", marketResult.publisher)
							.putString("pubdate", marketResult.pubdate)
							.putString("pages", marketResult.pages)
							.putString("price", marketResult.price)
							.putString("isbn", marketResult.isbn).commit();

					Intent intent = new Intent(CaptureBookActivity.this,
							ReleaseActivity.class);
					// marketId and flg "edit" open the release screen on the market entry the user
					// already holds.
					intent.putExtra("marketId", marketResult.id);
					intent.putExtra("flg", "edit");
					startActivity(intent);
					finish();
				} else {
					// With no market entry, the ISBN is looked up as a book and the answer arrives
					// as 101.
					if (isNetworkConnected(CaptureBookActivity.this)) {
						cachedThreadPool.execute(bookBorrowTask);
					} else {
						toastMessageNoNet(CaptureBookActivity.this);
					}
				}
				break;
			case 104: {
				Intent intent = new Intent();
				intent.putExtra("book_not_found", "book_not_found");
				setResult(100, intent);
				finish();
				break;
			}
			case 105:
				if (scoreResult != null) {
					// number and useNumber arrive as strings; for example number "5" and useNumber
					// "5" leave no places, which leads to the fail screen.
					if (Integer.valueOf(scoreResult.number).intValue() > Integer
							.valueOf(scoreResult.useNumber).intValue()) {
						// A zero total, for example price "0" plus deposit "0.0", skips payment;
						// any other total opens PayConfirmActivity.
						if (Double.valueOf(scoreResult.price)
								+ Double.valueOf(scoreResult.deposit) == 0) {
							Intent intent = new Intent(CaptureBookActivity.this,
									ShellGetActivity.class);
							intent.putExtra("status", "success");
							intent.putExtra("type", "nopay");
							intent.putExtra("qr", isbn);
							intent.putExtra("score", scoreResult.score);
							intent.putExtra("readGroupId",
									scoreResult.readGroupId);
							intent.putExtra("readGroupName",
									scoreResult.readGroupName);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(CaptureBookActivity.this,
									PayConfirmActivity.class);
							intent.putExtra("number", scoreResult.number);
							intent.putExtra("readGroupId",
									scoreResult.readGroupId);
							intent.putExtra("readGroupName",
									scoreResult.readGroupName);
							intent.putExtra("score", scoreResult.score);
							intent.putExtra("sn", scoreResult.sn);
							intent.putExtra("price", scoreResult.price);
							intent.putExtra("deposit", scoreResult.deposit);
							startActivity(intent);
							finish();
						}
					} else {
						Intent intent = new Intent(CaptureBookActivity.this,
								ShellGetActivity.class);
						intent.putExtra("status", "fail");
						intent.putExtra("readGroupId", scoreResult.readGroupId);
						intent.putExtra("readGroupName",
								scoreResult.readGroupName);
						startActivity(intent);
						finish();
					}
				} else {
					showToast(CaptureBookActivity.this, "请扫描正确的二维码");
				}
				break;
			case 106:
				if (driftResult != null) {
					// A drift serial with no ISBN is bound only to a group; otherwise the holder
					// and book details are cached for the book screen.
					if ("".equals(driftResult.isbn) || driftResult.isbn == null) {
						isDriftToGroup = true;
					} else {
						isDriftToGroup = false;

						if (MyApplication.bookSharePre != null) {
							MyApplication.bookSharePre.edit().clear().commit();
						}

						MyApplication.bookSharePre.edit()
								.putString("image", driftResult.image)
								.putString("name", driftResult.title)
								.putString("holder", driftResult.holder)
								.putString("nickname", driftResult.holder_name)
								.putString("avatar", driftResult.avatar)
								.putString("sn", driftResult.sn)
								.putString("isOnline", driftResult.isOnline)
								.putString("isbn", driftResult.isbn).commit();
					}

					// Both branches then look up the read group named in the drift result, and the
					// answer arrives as 108.
					groupQuery = new GroupInfo();
					groupQuery.id = driftResult.readGroupId;
					if (isNetworkConnected(CaptureBookActivity.this)) {
						cachedThreadPool.execute(groupLookupTask);
					} else {
						toastMessageError(CaptureBookActivity.this);
					}
				} else {
					showToast(CaptureBookActivity.this, "二维码无效");
					CaptureBookActivity.this.finish();
				}
				break;
			case 108:
				// A null group result shows an error message and closes the scanner.
				if (groupResult != null) {
					if (isDriftToGroup) {
						Intent intent = new Intent(CaptureBookActivity.this,
								GroupDriftGroupActivity.class);
						// The scanned serial is passed on as "sn", with "shouye" as the entry
						// marker.
						intent.putExtra("sn", isbn);
						intent.putExtra("readGroupName", groupResult.name);
						intent.putExtra("readGroupId", groupResult.id);
						intent.putExtra("readGroupImage", groupResult.avatar);
						intent.putExtra("enter", "shouye");
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(CaptureBookActivity.this,
								GroupDriftBookActivity.class);
						intent.putExtra("type", "driftISBNBorrow");
						intent.putExtra("readGroupName", groupResult.name);
						startActivity(intent);
						finish();
					}
				} else {
					toastMessageError(CaptureBookActivity.this);
					finish();
				}
				break;
			case 109:
				// Received: the receive screen closes too.
				if (msg.obj != null) {
					showToast(CaptureBookActivity.this, "接收成功");
					// The action.isCloseReceive broadcast is what closes the receive screen.
					sendBroadcast(new Intent("action.isCloseReceive"));
				} else {
					toastMessageError(CaptureBookActivity.this);
				}
				// The scanner closes on both success and failure.
				finish();
				break;
			default:
				break;
			}
		}
	};

}
