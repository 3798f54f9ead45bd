/*
 * Handles a scanned code for returning a drift item: the code is looked up first, and the result
 * decides between returning the item directly and opening a group screen. Each request runs on
 * cachedThreadPool and posts a code to uiHandler: 106 after the scan lookup, 108 after the group
 * lookup and 102 after the return. Every path through 102 and 108 closes this screen. Both the
 * lookup and the return use isbn, a field not declared here.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.DriftTradeApi;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.google.zxing.Result;

public class CaptureBackActivity extends CaptureBaseActivity implements
		SurfaceHolder.Callback {
	private DriftScoreInfo scoreQuery;
	private DriftInfo returnQuery;
	private DriftInfo driftInfo;
	private String returnResult;
	private GroupInfo groupQuery;
	private GroupInfo groupInfo;

	/**
	 * Starts once per decoded code; a null driftInfo means the code matched nothing.
	 */
	Runnable queryDriftTask = new Runnable() {
		@Override
		public void run() {
			try {
				scoreQuery = new DriftScoreInfo();
				scoreQuery.sn = isbn;
				driftInfo = DriftApi.scanDrift(scoreQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(106);
		}
	};
	Runnable returnBookTask = new Runnable() {
		@Override
		public void run() {
			try {
				returnQuery = new DriftInfo();
				returnQuery.sn = isbn;
				returnResult = DriftTradeApi.returnDrift(returnQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(102);
		}
	};

	Runnable queryGroupTask = new Runnable() {
		public void run() {
			try {
				groupInfo = GroupDao.getGroupInfo(groupQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(108);
		};
	};
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A non-null returnResult means the return went through; the screen closes either way.
			case 102:
				// 归还图书
				if (returnResult != null) {
					showToast(CaptureBackActivity.this, "归还成功！");
					finish();
				} else {
					toastMessageError(CaptureBackActivity.this);
					finish();
				}
				break;
			case 106:
				if (driftInfo != null) {
					// A result with no isbn goes down the group path using its readGroupId; one
					// with an isbn is returned right away.
					if ("".equals(driftInfo.isbn) || driftInfo.isbn == null) {
						groupQuery = new GroupInfo();
						groupQuery.id = driftInfo.readGroupId;
						// When offline here, only an error toast is shown and the screen stays
						// open.
						if (isNetworkConnected(CaptureBackActivity.this)) {
							cachedThreadPool.execute(queryGroupTask);
						} else {
							toastMessageError(CaptureBackActivity.this);
						}
					} else {
						if (isNetworkConnected(CaptureBackActivity.this)) {
							cachedThreadPool.execute(returnBookTask);
						} else {
							toastMessageNoNet(CaptureBackActivity.this);
						}
					}
				} else {
					showToast(CaptureBackActivity.this, "二维码无效");
					finish();
				}
				break;
			case 108:
				// When groupInfo is null, an error message is shown and the screen closes.
				if (groupInfo != null) {
					Intent groupIntent = new Intent(CaptureBackActivity.this,
							GroupDriftGroupActivity.class);
					// The scanned code and the group's name, id and avatar are passed on, and this
					// screen closes.
					groupIntent.putExtra("sn", isbn);
					groupIntent.putExtra("readGroupName", groupInfo.name);
					groupIntent.putExtra("readGroupId", groupInfo.id);
					groupIntent.putExtra("readGroupImage", groupInfo.avatar);
					groupIntent.putExtra("enter", "groupCertain");
					startActivity(groupIntent);
					finish();
				} else {
					toastMessageError(CaptureBackActivity.this);
					finish();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Each decoded code starts one scan lookup; when offline, only a toast is shown.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		super.handleDecode(rawResult, barcode);
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(queryDriftTask);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

	}
}
