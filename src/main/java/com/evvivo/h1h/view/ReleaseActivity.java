/*
 * Publishes the book held in the shared book preferences as a market listing, or edits or takes
 * down an existing listing, depending on the "flg" extra. A value of "release" means publish; any
 * other value means edit. onCreate binds views, then initData fills in the book details and starts
 * a background load: the user's saved location for a release, or the listing named by the
 * "marketId" extra for an edit. Each Runnable runs on cachedThreadPool, stores its outcome in a
 * shared field and then always posts a code to handler, which reads that field and updates the UI.
 * Location and freight choices come back through onActivityResult, and doConfirm builds the
 * request that submitTask sends.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.MarketDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.DecimalInputWatcher;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.custom.ConfirmDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ReleaseActivity extends MyActivity implements
        ConfirmDialog.ConfirmListener {

    private ImageView backImg;
    private ImageView bookImg;
    private TextView bookNameTv;
    private TextView authorTv;
    private TextView pressTv;
    private TextView dateTv;
    private TextView pageTv;
    private TextView priceTv;
    private TextView isbnTv;
    private EditText priceEt;
    private RelativeLayout freightLayout;
    private TextView  freightTv;
    private ImageView subtractImg;
    private EditText  numberEt;
    private ImageView addImg;
    private EditText  briefEt;
    private RelativeLayout addressLayout;
    private TextView  addressTv;
    private RelativeLayout releaseLayout;
    private TextView  confirmTv;
    private LinearLayout editLayout;
    private TextView deleteTv;
    private TextView saveTv;
    /**
     * Formats fees with two decimals and a dot separator, so the output compares directly with the
     * "0.00" strings used throughout. For example, 5 formats as "5.00" and 0 as "0.00".
     */
    public DecimalFormat df;
    private UserData userRequest;
    private UserData userInfo;
    private MarketInfo marketInfo;
    /**
     * Listing as fetched by loadMarketTask in edit mode. It stays null until that load succeeds,
     * and both doConfirm (for the id) and removeTask depend on it.
     */
    private MarketInfo originalMarketInfo;
    /**
     * Response of submitTask or removeTask; handler treats null as failure.
     */
    private String result;
    /**
     * Location fields are filled from the user profile, the loaded listing or the location picker,
     * and doConfirm copies them into the request.
     */
    private String city;
    private String poiName;
    private String poiId;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * Fees default to "0.00", which the screen shows as free shipping.
     */
    private String baseFee = "0.00";
    private String stepFee = "0.00";
    private ConfirmDialog confirmDialog;

    /**
     * Binds every view from activity_release and routes their clicks to onClick. This must run
     * before initData, which writes into these views.
     */
    private void onGroupMoreClick() {
        df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
        backImg = findViewById(R.id.back);
        bookImg = findViewById(R.id.bookIconImg);
        bookNameTv = findViewById(R.id.booknameTx);
        authorTv = findViewById(R.id.authorTx);
        pressTv = findViewById(R.id.pressTx);
        dateTv = findViewById(R.id.dateTx);
        pageTv = findViewById(R.id.pageTx);
        priceTv = findViewById(R.id.priceTx);
        isbnTv = findViewById(R.id.isbnTx);
        priceEt = findViewById(R.id.shellEt);
        // Restricts what the price field accepts before any text is put into it.
        DecimalInputWatcher.limitDecimalInput(priceEt);
        freightLayout = findViewById(R.id.freightRt);
        freightTv = findViewById(R.id.freightTx);
        subtractImg = findViewById(R.id.subImg);
        numberEt = findViewById(R.id.numTx);
        addImg = findViewById(R.id.addImg);
        briefEt = findViewById(R.id.descriptEt);
        addressLayout = findViewById(R.id.addressRt);
        addressTv = findViewById(R.id.addressTx);
        releaseLayout = findViewById(R.id.releaseRt);
        confirmTv = findViewById(R.id.confirmTx);
        editLayout = findViewById(R.id.editLt);
        deleteTv = findViewById(R.id.deleteTx);
        saveTv = findViewById(R.id.saveTx);

        backImg.setOnClickListener(this);
        freightLayout.setOnClickListener(this);
        subtractImg.setOnClickListener(this);
        addImg.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    /**
     * Calls equals on the "flg" extra, so the activity must be started with that extra set.
     */
    private void initData() {

        confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(this);

        bookNameTv.setText(MyApplication.bookSharePre.getString("name", ""));
        authorTv.setText("作者：" + MyApplication.bookSharePre.getString("author", ""));
        pressTv.setText("出版社：" + MyApplication.bookSharePre.getString("publisher", ""));
        dateTv.setText("出版年：" + MyApplication.bookSharePre.getString("pubdate", ""));
        pageTv.setText("页数：" + MyApplication.bookSharePre.getString("pages", ""));
        priceTv.setText("价格：" + MyApplication.bookSharePre.getString("price", ""));
        isbnTv.setText("ISBN：" + MyApplication.bookSharePre.getString("isbn", ""));
        ImageLoader.loadImageWithPlaceholder(ReleaseActivity.this, MyApplication.bookSharePre.getString("image", ""), bookImg, R.drawable.load_image);

        // Release mode shows the confirm bar and seeds the fees from user preferences. Edit mode
        // shows delete and save and takes the fees from the loaded listing instead.
        if (getIntent().getStringExtra("flg").equals("release")) {
            releaseLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            if (MyApplication.userSharePre.getString("base_fee", "0.00").equals("0.00")) {
                freightTv.setText("包邮");
            } else {
                freightTv.setText("￥" + MyApplication.userSharePre.getString("base_fee", "0.00"));
            }
            baseFee = MyApplication.userSharePre.getString("base_fee", "0.00");
            stepFee = MyApplication.userSharePre.getString("step_fee", "0.00");
            // Without a network only a toast appears, and the location fields stay null.
            if (isNetworkConnected(ReleaseActivity.this)) {
                cachedThreadPool.execute(loadUserTask);
            } else {
                toastMessageNoNet(ReleaseActivity.this);
            }
        } else {
            releaseLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            if (isNetworkConnected(ReleaseActivity.this)) {
                cachedThreadPool.execute(loadMarketTask);
            } else {
                toastMessageNoNet(ReleaseActivity.this);
            }
        }
    }

    /**
     * Builds a fresh MarketInfo from the current inputs and hands it to submitTask. In release
     * mode the id is "0". In edit mode it reuses the loaded listing's id, and it stops with an
     * error toast if that load has not succeeded. An empty price is sent as "0".
     */
    public void doConfirm() {
        marketInfo = new MarketInfo();
        if (getIntent().getStringExtra("flg").equals("release")) {
            marketInfo.id = "0";
        } else {
            if (originalMarketInfo == null) {
                toastMessageError(ReleaseActivity.this);
                return;
            }
            marketInfo.id = originalMarketInfo.id;
        }
        marketInfo.isbn = MyApplication.bookSharePre.getString("isbn", "");
        if (!priceEt.getText().toString().equals("")) {
            marketInfo.price = priceEt.getText().toString();
        } else {
            marketInfo.price = "0";
        }

        marketInfo.number = numberEt.getText().toString();
        marketInfo.brief = briefEt.getText().toString();
        marketInfo.city = city;
        marketInfo.poi_id = poiId;
        marketInfo.poi_name = poiName;
        marketInfo.address = address;
        marketInfo.latitude = latitude;
        marketInfo.longitude = longitude;
        if (isNetworkConnected(ReleaseActivity.this)) {
            cachedThreadPool.execute(submitTask);
        } else {
            toastMessageNoNet(ReleaseActivity.this);
        }
    }

    /**
     * Reached from the take-down dialog. removeTask deletes the listing held in
     * originalMarketInfo.
     */
    public void doDelete() {
        if (isNetworkConnected(ReleaseActivity.this)) {
            cachedThreadPool.execute(removeTask);
        } else {
            toastMessageNoNet(ReleaseActivity.this);
        }
    }

    @Override
    public void doDialogCancel(AlertDialog dialog) {
        dialog.cancel();
    }

    /**
     * Confirm button of the take-down dialog opened from deleteTx.
     */
    @Override
    public void doDialogConfirm(AlertDialog dialog, String number) {
        doDelete();
    }

    /**
     * Both pickers are started with request code 100 and are told apart by result code: 100
     * carries a chosen location, 102 a new base fee. Any other result code changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                case 100:
                    city = data.getStringExtra("city");
                    poiId = data.getStringExtra("poi_id");
                    poiName = data.getStringExtra("poi_name");
                    address = data.getStringExtra("address");
                    latitude = data.getStringExtra("latitude");
                    longitude = data.getStringExtra("longitude");
                    addressTv.setText(poiName);
                    break;
                case 102:
                    // Normalizes the returned fee to two decimals, so "8" becomes "8.00" and "0"
                    // becomes "0.00". It then stores the fee under base_fee in user preferences,
                    // which initData and the freight click read. stepFee is left unchanged.
                    baseFee = df.format(Double.valueOf(data.getStringExtra("base_fee")));
                    MyApplication.userSharePre.edit().putString("base_fee",baseFee).commit();
                    if (baseFee.equals("0.00")) {
                        freightTv.setText("包邮");
                    } else {
                        freightTv.setText("￥" + baseFee);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        int num;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addressRt:
                intent = new Intent(ReleaseActivity.this, LocationSearchActivity.class);
                intent.putExtra("type", "release");
                startActivityForResult(intent, 100);
                break;
            case R.id.confirmTx:
                // Confirm checks run in order: the price is non-empty, the price is at least 0.01
                // (so "0.005" is refused), and a location has been chosen. A missing location is
                // detected by the address text still being the placeholder or empty. Only when all
                // three pass does doConfirm run.
                if (!"".equals(priceEt.getText().toString())) {
                    if (Double.valueOf(priceEt.getText().toString()) < 0.01) {
                        showToast(ReleaseActivity.this, "请至少输入0.01元");
                    } else {
                        if ("选择发布位置，增加曝光度".equals(addressTv.getText().toString()) || "".equals(addressTv.getText().toString())) {
                            showToast(ReleaseActivity.this, "请先选择位置");
                        } else {
                            doConfirm();
                        }
                    }
                } else {
                    showToast(ReleaseActivity.this, "请输入合理的价格");
                }
                break;
            case R.id.deleteTx:
                confirmDialog.showDialog(ReleaseActivity.this, "", "下架后将无法继续交易", "取消", "下架");
                break;
            // Save in edit mode calls doConfirm directly, without the price and location checks
            // that confirmTx applies.
            case R.id.saveTx:
                doConfirm();
                break;
            case R.id.freightRt:
                intent = new Intent(ReleaseActivity.this, FreightActivity.class);
                // Release mode passes the fees stored for the user; edit mode passes the listing's
                // fees as loaded by loadMarketTask.
                if (getIntent().getStringExtra("flg").equals("release")) {
                    intent.putExtra("base_fee", MyApplication.userSharePre.getString("base_fee", "0.00"));
                    intent.putExtra("step_fee", MyApplication.userSharePre.getString("step_fee", "0.00"));
                    intent.putExtra("flg", "release");
                } else {
                    intent.putExtra("base_fee", baseFee);
                    intent.putExtra("step_fee", stepFee);
                    intent.putExtra("flg", "edit");
                }
                startActivityForResult(intent,100);
                break;
            case R.id.subImg:
                // An empty count reads as 0, and the result never goes below 1. For example, empty
                // or "1" gives "1", and "3" gives "2".
                num = numberEt.getText().length() == 0 ? 0 : Integer.valueOf(numberEt.getText().toString());
                if (num <= 1) {
                    numberEt.setText("1");
                } else {
                    numberEt.setText(num-1 + "");
                }
                break;
            case R.id.addImg:
                // An empty count reads as 0, so the first tap gives "1".
                num = numberEt.getText().length() == 0 ? 0 : Integer.valueOf(numberEt.getText().toString());
                numberEt.setText((num + 1) + "");
                break;
        }
    }

    /**
     * Views must be bound before initData fills them and starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        onGroupMoreClick();
        initData();
    }

    /**
     * Fetches the profile for the userId preference. Message 101 is sent even after an exception,
     * which leaves userInfo null so handler skips the location fill.
     */
    Runnable loadUserTask = new Runnable() {
        @Override
        public void run() {
            try {
                userRequest = new UserData();
                userRequest.id = MyApplication.userSharePre.getString("userId", "");
                userInfo = UserDao.getUserInfo(userRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(101);
        }
    };

    /**
     * Looks up the listing named by the "marketId" extra; message 102 follows either way.
     */
    Runnable loadMarketTask = new Runnable() {
        @Override
        public void run() {
            try {
                marketInfo = new MarketInfo();
                marketInfo.id = getIntent().getStringExtra("marketId");
                originalMarketInfo = MarketDao.getMarketInfo(marketInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(102);
        }
    };

    /**
     * Sends the request that doConfirm built, so it relies on marketInfo having been set there
     * first.
     */
    Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            try {
                result = MarketDao.editMarket(marketInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Deletes the loaded listing. Message 105 follows whether or not the call threw.
     */
    Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            try {
                result = MarketDao.deleteMarket(originalMarketInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(105);
        }
    };

    /**
     * Built during field initialization with the no-argument constructor, so it is tied to the
     * activity's thread and can touch views. The codes are 100 for submit, 101 for user location,
     * 102 for the listing and 105 for take-down.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (result != null) {
                        // After a new release, opens the success screen with the submitted values.
                        // After an edit, sends a refreshMineBook broadcast instead. Either way the
                        // activity then finishes.
                        if (getIntent().getStringExtra("flg").equals("release")) {
                            intent = new Intent(ReleaseActivity.this, ReleaseSuccessActivity.class);
                            intent.putExtra("name", MyApplication.bookSharePre.getString("name", ""));
                            intent.putExtra("image", MyApplication.bookSharePre.getString("image", ""));
                            intent.putExtra("price", marketInfo.price);
                            intent.putExtra("number", marketInfo.number);
                            intent.putExtra("brief", marketInfo.brief);
                            startActivity(intent);
                        } else {
                            showToast(ReleaseActivity.this, "保存成功");
                            Intent intent = new Intent();
                            intent.setAction("action.refreshMineBook");
                            sendBroadcast(intent);
                        }
                        finish();
                    } else {
                        toastMessageError(ReleaseActivity.this);
                    }
                    break;
                case 101:
                    if (userInfo != null) {
                        city = userInfo.city;
                        poiName = userInfo.poi_name;
                        poiId = userInfo.poi_id;
                        address = userInfo.address;
                        latitude = userInfo.latitude;
                        longitude = userInfo.longitude;
                        addressTv.setText(poiName);
                    }
                    break;
                    case 102:
                        // Fills the form from the loaded listing, so doConfirm resubmits these
                        // values unless the user changes them. A base fee of "0.00" also zeroes
                        // the step fee and shows free shipping.
                        if (originalMarketInfo != null) {
                            priceEt.setText(originalMarketInfo.price);
                            numberEt.setText(originalMarketInfo.number);
                            briefEt.setText(originalMarketInfo.brief);
                            addressTv.setText(originalMarketInfo.poi_name);
                            city = originalMarketInfo.city;
                            poiName = originalMarketInfo.poi_name;
                            poiId = originalMarketInfo.poi_id;
                            address = originalMarketInfo.address;
                            latitude = originalMarketInfo.latitude;
                            longitude = originalMarketInfo.longitude;
                            if (originalMarketInfo.base_fee.equals("0.00")) {
                                baseFee = "0.00";
                                stepFee = "0.00";
                                freightTv.setText("包邮");
                            } else {
                                baseFee = originalMarketInfo.base_fee;
                                stepFee = originalMarketInfo.step_fee;
                                freightTv.setText("￥" + originalMarketInfo.base_fee);
                            }
                        } else {
                            toastMessageError(ReleaseActivity.this);
                        }
                        break;
                    case 105:
                        if (result != null) {
                            showToast(ReleaseActivity.this, "下架成功");
                            Intent intent = new Intent();
                            intent.setAction("action.refreshMineBook");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            toastMessageError(ReleaseActivity.this);
                        }
                        break;
            }
        }
    };
}
