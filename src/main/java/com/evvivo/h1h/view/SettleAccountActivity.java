/*
 * Checks out goods passed in through the intent, either one item bought directly or several cart
 * entries, and then pays for them. Work moves through a chain: runnables on cachedThreadPool fill
 * fields such as remoteUser, addressList, orderList or orderDetail and then post a numbered
 * message. The main-thread handler reads those fields to update the screen or start the next step.
 * Once the user picks a method in PaymentDialog, doPayment creates the order, the handler starts
 * PayTask, and PayTask either finishes a balance payment or hands the returned charge to a payment
 * activity whose outcome comes back in onActivityResult.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.SettleAccountAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.AddressDao;
import com.evvivo.h1h.dao.OrderDao;
import com.evvivo.h1h.dao.ShoppingCarDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.AddressInfo;
import com.evvivo.h1h.model.AddressList;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.OrderList;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.model.ShoppingCarInfo;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.PaymentDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * As the dialog's PaymentListener, this activity receives the chosen pay way through doPayment.
 */
public class SettleAccountActivity extends MyActivity implements PaymentDialog.PaymentListener {
  private ImageView backBtn;
  private TextView totalLabel, totalPriceText;
  private Button completeButton;
  private RelativeLayout addressLayout, detailLayout, addAddressLayout;
  private TextView nameText, addressText;
  private ExpandableListView goodsListView;
  private PaymentDialog payDialog;

  private AddressInfo addressInfo;
  private AddressList addressList;
  /**
   * Filled from the first loaded address or from the address picked in onActivityResult, and
   * copied into the order request by doPayment.
   */
  private String addressId = "";
  private SettleAccountAdapter settleAdapter;
  /**
   * settleType is "single" or "car"; orderIds holds the id or comma-joined ids of the created
   * order(s) sent to PayTask.
   */
  private String settleType, orderIds;
  //进来的时候数据
  private ShoppingCarList cartList = new ShoppingCarList();

  /**
   * Sum of every validList group's totalPrice, computed once in initData.
   */
  private double totalAmount = 0;

  private String payWay = "alipay";   //默认支付宝支付    alipay  wechat  money
  public DecimalFormat df;            //格式化数字
  /**
   * totalAmount rounded through df, e.g. 15.499 formats as "15.50" and parses back to 15.5; this
   * is the amount shown in the dialog and charged.
   */
  private double payAmount = 0;
  /**
   * Shown in the payment dialog; stays "0" until message 108 replaces it with remoteUser.account.
   */
  private String balance = "0";

  private UserData userInfo;
  private UserData remoteUser;
  private ShoppingCarInfo shoppingCarInfo;
  private OrderList orderList;

  private OrderInfo orderDetail;

  /**
   * Reads the stored userId, or "" when none is stored, and fetches that user. It posts 108 even
   * when the fetch throws, and remoteUser then keeps its earlier value, null at first.
   */
  Runnable loadUserTask = new Runnable() {
    @Override
    public void run() {
      try {
        userInfo = new UserData();
        userInfo.id = MyApplication.userSharePre.getString("userId", "");
        remoteUser = UserDao.getUserInfo(userInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }
      handler.sendEmptyMessage(108);
    }
  };

  /**
   * 获取收货地址列表
   */
  Runnable loadAddressTask = new Runnable() {
    @Override
    public void run() {
      try {
        addressInfo = new AddressInfo();
        // On an exception addressList keeps its previous value, and message 100 still fires and
        // redraws from it.
        addressList = AddressDao.getAddressList(addressInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }
      handler.sendEmptyMessage(100);
    }
  };


  /**
   * Uses the shoppingCarInfo built in doPayment, so it is only started from there.
   */
  Runnable loadOrderTask = new Runnable() {
    @Override
    public void run() {
      try {
        orderList = ShoppingCarDao.getCartOrder(shoppingCarInfo);
      } catch (Exception e) {
        // Null tells message 102 to show the error toast instead of paying.
        orderList = null;
        e.printStackTrace();
      }
      handler.sendEmptyMessage(102);
    }
  };

  /**
   * 直接购买
   */
  Runnable loadDetailTask = new Runnable() {
    @Override
    public void run() {
      try {
        orderDetail = ShoppingCarDao.buyFromCart(shoppingCarInfo);
      } catch (Exception e) {
        orderDetail = null;
        e.printStackTrace();
      }
      handler.sendEmptyMessage(105);
    }
  };

  /**
   * Created on the main thread, so these cases may touch views; each case reads fields the
   * matching runnable wrote before posting.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 100:
          if (addressList != null && addressList.list != null && !addressList.list.isEmpty()) {
            detailLayout.setVisibility(View.VISIBLE);
            addAddressLayout.setVisibility(View.GONE);
            // The first address in the list becomes the delivery address.
            addressId = addressList.list.get(0).id;
            nameText.setText(addressList.list.get(0).consignee + "  " + addressList.list.get(0).mobile);
            addressText.setText(addressList.list.get(0).province + addressList.list.get(0).city + addressList.list.get(0).district + addressList.list.get(0).address);
          } else {
            detailLayout.setVisibility(View.GONE);
            addAddressLayout.setVisibility(View.VISIBLE);

          }
          break;
        case 102:
          // Reset on every order so a second payment attempt does not append to old ids.
          orderIds = "";
          if (orderList != null) {
            for (int i = 0; i < orderList.list.size(); i++) {
              // Ids 7 and 9 give "7,9,"; the trailing comma stays in what is sent.
              orderIds += orderList.list.get(i).id + ",";
            }
            String lastWord = orderIds.substring(orderIds.length() - 1);
            // Maps payWay onto the channel code Payment takes; any other payWay starts no payment.
            if (payWay.equals("alipay")) {
              new PayTask().execute(new Payment("alipay", payAmount, "2", orderIds));
            } else if (payWay.equals("wechat")) {
              new PayTask().execute(new Payment("wx", payAmount, "2", orderIds));
            } else if (payWay.equals("money")) {
              new PayTask().execute(new Payment("balance", payAmount, "2", orderIds));
            }
          } else {
            toastMessageError(SettleAccountActivity.this);
          }
          break;
        case 105:
          if (orderDetail != null) {
            // A direct purchase yields one order id, so no joining is needed.
            orderIds = orderDetail.id;
            if (payWay.equals("alipay")) {
              new PayTask().execute(new Payment("alipay", payAmount, "2", orderIds));
            } else if (payWay.equals("wechat")) {
              new PayTask().execute(new Payment("wx", payAmount, "2", orderIds));
            } else if (payWay.equals("money")) {
              new PayTask().execute(new Payment("balance", payAmount, "2", orderIds));
            }
          } else {
            toastMessageError(SettleAccountActivity.this);
          }
          break;
        case 108:
          if (remoteUser != null) {
            balance = remoteUser.account;
          }
          break;
      }
    }
  };

  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Fires when another screen broadcasts the address refresh, reloading the list if online.
      if (action.equals("action.refreshAddress")) {
        if (isNetworkConnected(SettleAccountActivity.this)) {
          cachedThreadPool.execute(loadAddressTask);
        } else {
          toastMessageNoNet(SettleAccountActivity.this);
        }
      }
    }
  };

  /**
   * Binds the layout's views and routes clicks on back, the address area and the complete button
   * to onClick; it must run before initData, which uses goodsListView and totalPriceText.
   */
  private void onGroupMoreClick() {
    backBtn = (ImageView) findViewById(R.id.back);
    totalLabel = (TextView) findViewById(R.id.total);
    totalPriceText = (TextView) findViewById(R.id.totalPriceTx);
    completeButton = (Button) findViewById(R.id.completeBtn);
    addressLayout = (RelativeLayout) findViewById(R.id.addressRt);
    detailLayout = (RelativeLayout) findViewById(R.id.detailRt);
    addAddressLayout = (RelativeLayout) findViewById(R.id.addAddressRt);
    nameText = (TextView) findViewById(R.id.nameTx);
    addressText = (TextView) findViewById(R.id.addressTx);
    goodsListView = (ExpandableListView) findViewById(R.id.exListView);

    backBtn.setOnClickListener(this);
    addressLayout.setOnClickListener(this);
    completeButton.setOnClickListener(this);

  }

  private void initData() {
    payDialog = new PaymentDialog();
    payDialog.setListener(this);

    intentFilter.addAction("action.refreshAddress");
    // Registered here and unregistered in onDestroy; the two calls must stay paired.
    registerReceiver(refreshReceiver, intentFilter);

    // Any type other than "single", including a missing extra, is handled as cart checkout.
    if ("single".equals(getIntent().getStringExtra("type"))) {
      settleType = "single";
    } else {
      settleType = "car";
    }
    // US symbols keep "." as the decimal point, so Double.valueOf can parse the formatted text
    // back into payAmount.
    df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
    cartList = (ShoppingCarList) getIntent().getSerializableExtra("settleAccount");
    settleAdapter = new SettleAccountAdapter(cartList, this);
    goodsListView.setAdapter(settleAdapter);
    // Expands every group so all goods are visible without tapping.
    for (int i = 0; i < settleAdapter.getGroupCount(); i++) {
      goodsListView.expandGroup(i);
    }
    // The user and address loads are checked and started separately; either can fail alone.
    if (isNetworkConnected(this)) {
      cachedThreadPool.execute(loadUserTask);
    } else {
      toastMessageNoNet(this);
    }

    if (isNetworkConnected(this)) {
      cachedThreadPool.execute(loadAddressTask);
    } else {
      toastMessageNoNet(this);
    }
    for (int j = 0; j < cartList.validList.size(); j++) {
      // e.g. totalPrice values "12.5" and "3" give 15.5, displayed as "￥15.50".
      totalAmount += Double.valueOf(cartList.validList.get(j).totalPrice);
    }
    totalPriceText.setText("￥" + df.format(totalAmount));
    payAmount = Double.valueOf(df.format(totalAmount));
    totalLabel.setText("总额（含运费）：");
  }

  @Override
  public void doPayment(String type, double account) {
    this.payWay = type;
    // A fresh request object per payment, so nothing carries over from an earlier attempt.
    shoppingCarInfo = new ShoppingCarInfo();
    shoppingCarInfo.address_id = addressId;   //地址id
    shoppingCarInfo.shipping_way = "1";     //配送方式
    if ("single".equals(settleType)) {
      // Direct purchase uses only the first group's first item and its quantity.
      shoppingCarInfo.goods_id = cartList.validList.get(0).goods_id;
      shoppingCarInfo.number = cartList.validList.get(0).valid.get(0).number;   //商品数量
      if (isNetworkConnected(this)) {
        cachedThreadPool.execute(loadDetailTask);
      } else {
        toastMessageNoNet(SettleAccountActivity.this);
      }
    } else {
      // Starts empty, then appends every valid cart entry id with a trailing comma, e.g. entries 3
      // and 4 give "3,4,".
      shoppingCarInfo.cart_id = "";
      for (int i = 0; i < cartList.validList.size(); i++) {
        for (int k = 0; k < cartList.validList.get(i).valid.size(); k++) {
          shoppingCarInfo.cart_id += cartList.validList.get(i).valid.get(k).id + ",";
        }
      }
      String lastWord = shoppingCarInfo.cart_id.substring(shoppingCarInfo.cart_id.length() - 1);
      if (isNetworkConnected(this)) {
        cachedThreadPool.execute(loadOrderTask);
      } else {
        toastMessageNoNet(SettleAccountActivity.this);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    //选择默认地址时刷新
    if (requestCode == 102 && resultCode == 102) {
      addressId = data.getStringExtra("id");
      nameText.setText(data.getStringExtra("name") + "  " + data.getStringExtra("mobile"));
      addressText.setText(data.getStringExtra("province") + data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("detail"));
    }
    // 支付结果回调
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      String result = data.getExtras().getString("pay_result");
      if ("success".equals(result) || "cancel".equals(result)) {
        Intent intent = new Intent(SettleAccountActivity.this, BuyOrSaleBookActivity.class);
        intent.putExtra("type", "buy");
        startActivity(intent);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.addressRt:
        // With an address shown, open the manager for picking; otherwise open the edit screen to
        // create one, and onRestart reloads the list on return.
        if (detailLayout.getVisibility() == View.VISIBLE) {
          Intent intent = new Intent(this, AddressManageActivity.class);
          intent.putExtra("flg", "buyBook");
          startActivityForResult(intent, 102);
        } else {
          strActivity(SettleAccountActivity.this, AddressEditActivity.class, false, false, "create");
        }
        break;
      case R.id.completeBtn:
        // Payment is blocked while the add-address prompt is showing.
        if (addAddressLayout.getVisibility() == View.VISIBLE) {
          showToast(this, "请添加收货地址");
        } else {
          // The dialog reports the chosen way back through doPayment.
          payDialog.show2(this, balance, payAmount + "");
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settle_account);
    onGroupMoreClick();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(refreshReceiver);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Reloads only when no address is shown, e.g. after returning from creating the first address.
    if (addAddressLayout.getVisibility() == View.VISIBLE) {
      if (isNetworkConnected(this)) {
        cachedThreadPool.execute(loadAddressTask);
      } else {
        toastMessageNoNet(SettleAccountActivity.this);
      }
    }

  }

  /**
   * doInBackground runs the network call off the main thread; onPostExecute handles the reply on
   * the main thread.
   */
  class PayTask extends AsyncTask<Payment, Void, String> {
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Payment... pams) {
      return requestCharge(pams[0]);
    }

    @Override
    protected void onPostExecute(String charge) {
      handleCharge(charge);
    }

    /**
     * Returns null on any exception, which handleCharge reports in a dialog.
     */
    protected String requestCharge(Payment pams) {
      String charge = null;
      try {
        charge = OrderDao.payOrder(pams);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return charge;
    }

    protected void handleCharge(String charge) {
      if (charge == null) {
        showMsg("请求出错", "请检查URL", "URL无法获取charge");
      } else {
        // For balance payment the server reply is read directly: "success" opens the buy list and
        // closes checkout, and any other reply leaves the screen as it is.
        if ("money".equals(payWay)) {
          if ("success".equals(charge)) {
            Intent intent = new Intent(SettleAccountActivity.this, BuyOrSaleBookActivity.class);
            intent.putExtra("type", "buy");
            startActivity(intent);
            finish();
          }
        } else {
          // For other ways the charge text is passed to an activity in this app's package, and its
          // result returns with request code 1.
          Intent intent = new Intent();
          String packageName = getPackageName();
          ComponentName componentName = new ComponentName(packageName,
                  packageName + ".wxapi.WXPayEntryActivity");
          intent.setComponent(componentName);
          intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
          startActivityForResult(intent, 1);
        }
      }

    }
  }

  /**
   * Joins the title and each non-empty message with newlines, e.g. ("A", "", "C") gives "A\nC",
   * and shows it with a single confirm button.
   */
  public void showMsg(String title, String msg1, String msg2) {
    String str = title;
    if (null != msg1 && msg1.length() != 0) {
      str += "\n" + msg1;
    }
    if (null != msg2 && msg2.length() != 0) {
      str += "\n" + msg2;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(SettleAccountActivity.this);
    builder.setMessage(str);
    builder.setPositiveButton("确认", null);
    builder.create().show();
  }

}
