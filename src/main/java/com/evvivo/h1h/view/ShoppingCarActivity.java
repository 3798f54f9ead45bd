/*
 * Shows the cart as an expandable list of shop groups and their books, keeps the selection flags
 * and a running total in step with taps, and hands the chosen items to SettleAccountActivity. Each
 * server call runs as a Runnable on cachedThreadPool, stores its outcome in a shared field
 * (carList or result) and posts a message code to handler, which updates the views on the main
 * thread. The adapter calls back into the check, quantity, delete and clear listener methods.
 * refreshCart must run before any total is shown, since it creates df; it runs on create and on
 * every restart.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShoppingCarExpandableAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.ShoppingCarDao;
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.evvivo.h1h.model.ShoppingCarInfo;
import com.evvivo.h1h.model.ShoppingCarList;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 购物车列表
 */
public class ShoppingCarActivity extends MyActivity implements ShoppingCarExpandableAdapter.CheckListener,ShoppingCarExpandableAdapter.QuantityListener,ShoppingCarExpandableAdapter.ClearListener,ShoppingCarExpandableAdapter.DeleteListener{
	private ImageView backImage;
	private RelativeLayout emptyLayout;
	private Button toMainButton;
	private ExpandableListView carListView;
	private FrameLayout contentFrame;
	private CheckBox allCheckBox;
	private Button completeButton;
	/** 本地请求实体 */
	private ShoppingCarInfo currentInfo;
	/**
	 * Book whose quantity change is in flight; handler case 102 applies the change to this object.
	 */
	private ShoppingCarBookInfo currentBook;
	/**
	 * Latest cart from the server, null after a failed load; its validList groups are the
	 * adapter's data.
	 */
	private ShoppingCarList carList;
	/**
	 * Built only when the settle button is pressed, then sent to the next screen.
	 */
	private ShoppingCarList settleList;
	/** 自定义列表适配器 */
	private ShoppingCarExpandableAdapter adapter;
	private TextView totalPriceText;
	/**
	 * Sum of price × number over the chosen books, rebuilt from zero by updateTotalPrice.
	 */
	private double totalAmount=0;
	/**
	 * Count of chosen book rows, not of units; the settle button will not proceed while it is
	 * zero.
	 */
	private int selectedCount=0;
	/**
	 * Formats amounts with two decimals; created in refreshCart, so it is null until that first
	 * runs.
	 */
	public DecimalFormat df;
	/** 数量增加减少标识 */
	private boolean increasing=true;
	/** 数量修改请求未返回时不再修改，以免currentBook被覆盖 */
	private boolean changingNumber=false;
	/** 返回数据 */
	private String result;
	/** 初始化控件及点击事件 */
	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		contentFrame = (FrameLayout) findViewById(R.id.haveFt);
		emptyLayout = (RelativeLayout) findViewById(R.id.notHavaRt);
		toMainButton = (Button) findViewById(R.id.toMainBtn);
		carListView = (ExpandableListView) findViewById(R.id.exListView);
		allCheckBox = (CheckBox) findViewById(R.id.allCb);
		totalPriceText = (TextView) findViewById(R.id.totalPriceTx);
		completeButton = (Button) findViewById(R.id.completeBtn);
		backImage.setOnClickListener(this);
		allCheckBox.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		toMainButton.setOnClickListener(this);
	}
	/**
	 * 刷新
	 */
	private void refreshCart() {
		// Selections are not kept across a reload, so the box and the total are reset before the
		// new list arrives.
		allCheckBox.setChecked(false);
		totalPriceText.setText("￥0.00");
		// The back arrow's visibility follows the inherited isCarBackGone flag on each refresh.
		if(isCarBackGone){
			backImage.setVisibility(View.GONE);
		}else{
			backImage.setVisibility(View.VISIBLE);
		}
		// Locale.US fixes '.' as the decimal separator whatever the device locale; the pattern
		// always prints two decimals and at least one integer digit, so 0 shows as 0.00 and 1234.5
		// as 1234.50.
		df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadCartRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}
	
	/** 判断是否全选 */
	private boolean isAllChoosed(){
		// Returns false at the first unchosen group and true for an empty list; only group flags
		// are read, not book flags.
		for (ShoppingCarInfo carInfo : carList.validList) {
			boolean isAllChoosed=true;
			if(!carInfo.isChoosed){
				isAllChoosed=false;
				return isAllChoosed;
			}
		}
		return true;
	}
	/** 全选或全不选 */
	private void toggleAllChoosed(){
		for (int i = 0; i < carList.validList.size(); i++) {
			// Every group and book, invalid ones included, takes the select-all box's new state,
			// which the box has already toggled by the time onClick runs.
			carList.validList.get(i).isChoosed=allCheckBox.isChecked();
			List<ShoppingCarBookInfo> books=carList.validList.get(i).valid;
			for (int j = 0; j < books.size(); j++) {
				books.get(j).isChoosed=allCheckBox.isChecked();
			}
		}
		adapter.notifyDataSetChanged();
		// The total still skips groups marked invalid, even though their flags were set above.
		updateTotalPrice();
	}
	/** 更新总价 */
	private void updateTotalPrice(){
		selectedCount=0;
		totalAmount=0;
		for (int i = 0; i < carList.validList.size(); i++) {
			ShoppingCarInfo carInfo = carList.validList.get(i);
			// Invalid groups never count toward the total or selectedCount.
			if(carInfo.isInvalid){
				continue;
			}
			List<ShoppingCarBookInfo> bookList = carInfo.valid;
			for (int j = 0; j < bookList.size(); j++) {
				ShoppingCarBookInfo book = bookList.get(j);
				if(book.isChoosed){
					selectedCount++;
					// price and number are strings, so a value that does not parse throws
					// NumberFormatException. E.g. chosen books 12.50×2 and 3.00×1 give 28.0, shown
					// as ￥28.00.
					totalAmount+=Double.valueOf(book.price)*Double.valueOf(book.number);
				}
			}
		}
		totalPriceText.setText("￥"+df.format(totalAmount));
	}
	/**
	 * 删除购物车项目
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	protected void deleteCartItem(int groupPosition, int childPosition) {
		// A fresh request carrying only the cart id of the tapped book; deleteItemRunnable reads
		// currentInfo when it runs.
		currentInfo = new ShoppingCarInfo();
		currentInfo.cart_id = carList.validList.get(groupPosition).valid.get(childPosition).id;
		if (isNetworkConnected(ShoppingCarActivity.this)) {
			cachedThreadPool.execute(deleteItemRunnable);
		} else {
			toastMessageNoNet(ShoppingCarActivity.this);
		}
	}
		
	@Override
	public void checkChild(int groupPosition, int childPosition, boolean checkValue) {
		ShoppingCarInfo carInfo = carList.validList.get(groupPosition);
		List<ShoppingCarBookInfo> bookList = carInfo.valid;
		boolean isAllChoosed=true;
		// The tapped book's own flag is not set here; the loop reads it as it stands. The group
		// stays checked only when every book equals checkValue, so unchecking one book of three
		// unchecks the group.
		for (int j = 0; j < bookList.size(); j++) {
			ShoppingCarBookInfo book = bookList.get(j);
			if (book.isChoosed!= checkValue) {
				isAllChoosed=false;
				break;
			}
		}
		if (isAllChoosed) {
			carInfo.isChoosed=checkValue;
		} else {
			carInfo.isChoosed=false;
		}
		if (isAllChoosed()) {
			allCheckBox.setChecked(true);
		}else{
			allCheckBox.setChecked(false);
		}
		adapter.notifyDataSetChanged();
		updateTotalPrice();
	}
	
	@Override
	public void checkGroup(int groupPosition, boolean groupCheckValue) {
		// Only the books are written here; the group's own isChoosed, which isAllChoosed reads, is
		// left as it stands.
		List<ShoppingCarBookInfo> bookList = carList.validList.get(groupPosition).valid;
		for (int j = 0; j < bookList.size(); j++) {
			ShoppingCarBookInfo book = bookList.get(j);
			book.isChoosed = groupCheckValue;
		}
		if (isAllChoosed()) {
			allCheckBox.setChecked(true);
		}else{
			allCheckBox.setChecked(false);
		}
		adapter.notifyDataSetChanged();
		updateTotalPrice();
	}
	
	@Override
	public void clearInvalid() {
		if (isNetworkConnected(this)) {
			// Sends whatever currentInfo was last set; the reply arrives as message 101, which
			// reloads the cart.
			cachedThreadPool.execute(clearInvalidRunnable);
		} else {
			toastMessageError(this);
		}
	}
	
	@Override
	public void deleteChild(int groupPosition, int childPosition) {
		deleteCartItem(groupPosition, childPosition);
	}
	
	@Override
	public void doDecrease(int groupPosition, int childPosition,boolean isInvalid, View groupView, View childView) {
		// Quantity taps on an invalid group, or while a change is unanswered, are ignored.
		if(carList.validList.get(groupPosition).isInvalid || changingNumber){
			return;
		}
		
		increasing = false;
		currentBook = (ShoppingCarBookInfo) adapter.getChild(groupPosition,childPosition);
		//商品的数量
		int numInt = Integer.valueOf(currentBook.number);
		// One is the floor: at quantity 1 the row is greyed and no request is sent.
		if (numInt == 1) {
			((RelativeLayout)childView).setBackgroundColor(getResources().getColor(R.color.gray_fleet));
			return;
		} else {
			((RelativeLayout)childView).setBackgroundColor(getResources().getColor(R.color.gray_deep));
			numInt--;
		}
		//更新商品数量的网络请求
		currentInfo = new ShoppingCarInfo();
		// The local number is not changed here; handler case 102 lowers it only after the server
		// answers.
		currentInfo.cart_id = currentBook.id;
		currentInfo.number = numInt + "";
		if (isNetworkConnected(ShoppingCarActivity.this)) {
			// Set before the task starts so a second tap cannot replace currentBook while this
			// request is pending; case 102 clears it.
			changingNumber = true;
			cachedThreadPool.execute(changeNumberRunnable);
		} else {
			toastMessageNoNet(ShoppingCarActivity.this);
		}
	}
	
	@Override
	public void doIncrease(int groupPosition, int childPosition,boolean isInvalid, View groupView, View childView) {
		if(carList.validList.get(groupPosition).isInvalid || changingNumber){
			return;
		}
		increasing = true;
		currentBook = (ShoppingCarBookInfo) adapter.getChild(groupPosition,childPosition);
		//商品的数量
		int numInt = Integer.valueOf(currentBook.number)+1;
		((RelativeLayout)childView).setBackgroundColor(getResources().getColor(R.color.gray_deep));
		//更新商品数量的网络请求
		currentInfo = new ShoppingCarInfo();
		currentInfo.cart_id = currentBook.id;
		// Sends the current quantity plus one, e.g. "4" becomes "5"; no upper limit is checked
		// here.
		currentInfo.number = numInt + "";
		if (isNetworkConnected(ShoppingCarActivity.this)) {
			changingNumber = true;
			cachedThreadPool.execute(changeNumberRunnable);
		} else {
			toastMessageNoNet(ShoppingCarActivity.this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.allCb:
			toggleAllChoosed();
			break;
		case R.id.completeBtn:
			// selectedCount comes from the last updateTotalPrice run.
			if(selectedCount==0){
				showToast(this, "请选择要支付的商品");
				return;
			}
			settleList=new ShoppingCarList();
			settleList.validList=new ArrayList<ShoppingCarInfo>();
			for (int i = 0; i < carList.validList.size(); i++) {
				ShoppingCarInfo carInfo = carList.validList.get(i);
				if(carInfo.isInvalid){
					continue;
				}
				// A checked group is passed on as the same object with all its books, so the
				// prices written below also land on that cart group.
				if(carInfo.isChoosed){
					settleList.validList.add(carInfo);
				}else if(!carInfo.isChoosed){
					boolean hasChild=false;
					for (int j = 0; j < carInfo.valid.size(); j++) {
						if(carInfo.valid.get(j).isChoosed){
							hasChild=true;
							break;
						}
					}
					if(hasChild){
						// A partly chosen group is copied with its shop and fee fields but only
						// its chosen books; groups with no chosen book are left out.
						ShoppingCarInfo childInfo=new ShoppingCarInfo();
						childInfo.shop_id = carInfo.shop_id;
						childInfo.base_fee = carInfo.base_fee;
						childInfo.step_fee = carInfo.step_fee;
						childInfo.shop_name = carInfo.shop_name;
						childInfo.city = carInfo.city;
						childInfo.transType = carInfo.transType;
						childInfo.valid = new ArrayList<ShoppingCarBookInfo>();
						List<ShoppingCarBookInfo> books=carInfo.valid;
						for (int b = 0; b < books.size(); b++) {
							ShoppingCarBookInfo book=books.get(b);
							if(book.isChoosed){
								childInfo.valid.add(book);
							}
						}
						settleList.validList.add(childInfo);
					}
				}
			}
			for (int i = 0; i < settleList.validList.size(); i++) {
				ShoppingCarInfo childInfo = settleList.validList.get(i);
				double totalPrice=0;
				double baseFee=Double.valueOf(childInfo.base_fee);
				// A zero base fee means no freight: totalPrice is the goods sum and totalFreight
				// is not set.
				if(0==baseFee){
					List<ShoppingCarBookInfo> books=childInfo.valid;
					for (int b = 0; b < books.size(); b++) {
						ShoppingCarBookInfo book=books.get(b);
						totalPrice+=Double.valueOf(book.price)*Double.valueOf(book.number);
					}
					childInfo.totalPrice=df.format(totalPrice);
				}else{
					List<ShoppingCarBookInfo> books=childInfo.valid;
					double bookTotalPrice=0;
					double fee=0;
					int amout=0;
					for (int b = 0; b < books.size(); b++) {
						ShoppingCarBookInfo book=books.get(b);
						amout+=Integer.valueOf(book.number);
						bookTotalPrice+=Double.valueOf(book.price)*Double.valueOf(book.number);
					}
					// Freight is the base fee for the first unit plus step_fee for each further
					// unit across the group. E.g. base 5, step 1, books 2×10.00 and 1×8.00: 3
					// units, fee 7.00, goods 28.00, totalPrice 35.00.
					fee=Double.valueOf(childInfo.base_fee)+(amout-1)*Double.valueOf(childInfo.step_fee);
					childInfo.totalFreight=df.format(fee);
					childInfo.totalPrice=df.format(bookTotalPrice+fee);
				}
			}
			Intent intent=new Intent(ShoppingCarActivity.this,SettleAccountActivity.class);
			Bundle bundle=new Bundle();
			// The list goes in as a Serializable extra, alongside a "type" extra of "car".
			bundle.putSerializable("settleAccount", settleList);
			intent.putExtras(bundle);
			intent.putExtra("type", "car");
			startActivity(intent);
			break;
		case R.id.toMainBtn:
			strActivity(this,MainActivity.class);
			// MainActivity.instance is a static reference that may be null; when set, its first
			// tab is selected and toMain is called.
			if (MainActivity.instance != null) {
				MainActivity.instance.tabHost.setCurrentTab(0);
				MainActivity.instance.toMain();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_car);
		onGroupMoreClick();
		refreshCart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return to this screen reloads the cart, which also clears all selections and the
		// total.
		refreshCart();
	}
	
	/*** 线程操作 ***/
	/** 加载购物车列表线程 */
	Runnable loadCartRunnable = new Runnable() {
		public void run() {
			try {
				currentInfo = new ShoppingCarInfo();
				// Message 105 is sent even when this throws; carList is then null, as for a
				// failed reply.
				carList = ShoppingCarDao.getCartList(currentInfo);
			} catch (Exception e) {
				carList = null;
				e.printStackTrace();
			}
			handler.sendEmptyMessage(105);
		}
	};
	/** 更改商品数量线程 */
	Runnable changeNumberRunnable = new Runnable() {
		public void run() {
			try {
				// result is shared by the three write tasks; the message code tells the handler
				// which one finished, and null marks failure whether the call threw or returned
				// null.
				result = ShoppingCarDao.updateCart(currentInfo);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};
	/** 删除商品项线程 */
	Runnable deleteItemRunnable = new Runnable() {
		public void run() {
			try {
				result = ShoppingCarDao.deleteFromCart(currentInfo);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			handler.sendEmptyMessage(107);
		}
	};
	/** 清空失效商品线程 */
	Runnable clearInvalidRunnable = new Runnable() {
		public void run() {
			try {
				result = ShoppingCarDao.clearCart(currentInfo);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			handler.sendEmptyMessage(101);
		}
	};
	/*** 线程操作结束 ***/
	/*** 线程刷新数据 ***/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Clear succeeded: the old list is emptied and a full reload follows through
			// refreshCart and message 105.
			case 101:
				if (result != null) {
					carList.validList.clear();
					adapter.notifyDataSetChanged();
					refreshCart();
				} else {
					toastMessageError(ShoppingCarActivity.this);
				}
				break;
			case 102:
				// Cleared first so later taps work again whether the change succeeded or failed.
				changingNumber = false;
				if (result != null) {
					// Applies the same ±1 the request sent, e.g. "3" decreased becomes "2";
					// changingNumber keeps currentBook the book that was sent.
					int intValue = Integer.valueOf(currentBook.number);
					int newValue=0;
					if(increasing){
						newValue=intValue+1;
					}else{
						if (intValue == 1) {
							break;
						}
						newValue=intValue - 1;
					}
					currentBook.number=""+newValue;
					adapter.notifyDataSetChanged();
					updateTotalPrice();
				} else {
					toastMessageError(ShoppingCarActivity.this);
				}
				break;
			case 105:
				// A failed load shows the error and the empty cart, so no stale row can be tapped.
				if (carList == null) toastMessageError(ShoppingCarActivity.this);
				// A null list counts as empty.
				int size = carList == null ? 0 : carList.validList.size();
				if (size != 0) {
					contentFrame.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// A new adapter is built on every load, with this activity as all four
					// listeners.
					adapter = new ShoppingCarExpandableAdapter(carList,ShoppingCarActivity.this);
					adapter.setCheckListener(ShoppingCarActivity.this);
					adapter.setDeleteListener(ShoppingCarActivity.this);
					adapter.setQuantityListener(ShoppingCarActivity.this);
					adapter.setClearListener(ShoppingCarActivity.this);
					carListView.setAdapter(adapter);
					// 展开所有分组
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						carListView.expandGroup(i);
					}
				} else {
					contentFrame.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 107:
				// Delete succeeded: same reload path as case 101.
				if (result != null) {
					carList.validList.clear();
					adapter.notifyDataSetChanged();
					refreshCart();
				} else {
					toastMessageError(ShoppingCarActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	/*** 线程刷新数据结束 ***/
	
}
