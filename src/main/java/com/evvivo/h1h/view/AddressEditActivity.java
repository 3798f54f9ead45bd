/*
 * Lets the user create or edit a delivery address. The "flg" extra picks the mode and, for
 * editing, the other extras supply the fields to prefill. The region is picked in a bottom dialog
 * of three linked wheels. Their changes go through onChanged into updateProvince and updateCity,
 * which keep the inherited selectedProvince, selectedCity and selectedCounty fields in step with
 * the wheels. Saving checks the form on the main thread and runs saveTask on the inherited thread
 * pool. saveTask posts message 100, and the handler then either broadcasts a refresh action and
 * closes, or re-enables the save button.
 */
package com.evvivo.h1h.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.dao.AddressDao;
import com.evvivo.h1h.model.AddressInfo;
import com.evvivo.h1h.utils.SelectAddressUtil;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * The region tables (provinceNames, provinceCities, cityCounties), the selected-region fields,
 * cachedThreadPool and helpers such as showToast and isMobileNO are not declared here and come
 * from the superclass.
 */
public class AddressEditActivity extends SelectAddressUtil implements OnWheelChangedListener {
    private WindowManager windowManager;
    private ImageView backButton;
    private TextView titleText;
    private TextView saveText;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private ClearEditText detailInput;
    private EditText nameInput;
    private EditText mobileInput;
    private Dialog addressDialog;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private TextView completeText;
    private AddressInfo addressInfo;
    /**
     * Mode read from the "flg" extra: "edit" prefills the form and saves under the passed id,
     * while any other value saves a new address with id "0".
     */
    private String flag;
    /**
     * Written by saveTask on a worker thread and read by the handler on the main thread; the
     * handler treats null as a failed save.
     */
    private String saveResult;

    /**
     * Must run after setContentView, because it looks views up in the inflated layout; the
     * activity itself handles clicks on back, save and the region row.
     */
    private void initViews() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        saveText = (TextView) findViewById(R.id.saveTx);
        addressLayout = (RelativeLayout) findViewById(R.id.addressRt);
        addressText = (TextView) findViewById(R.id.addressTx);
        detailInput = (ClearEditText) findViewById(R.id.detailEt);
        nameInput = (EditText) findViewById(R.id.nameEt);
        mobileInput = (EditText) findViewById(R.id.mobileEt);

        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    /**
     * Depends on initViews having bound the views. In edit mode the region fields are seeded from
     * the extras and shown joined by spaces, e.g. "A", "B", "C" display as "A B C"; cancelling the
     * region dialog later restores these values.
     */
    private void initData() {
        flag = getIntent().getStringExtra("flg");
        if (flag.equals("edit")) {
            titleText.setText("编辑收货地址");
            selectedProvince = getIntent().getStringExtra("province");
            selectedCity = getIntent().getStringExtra("city");
            selectedCounty = getIntent().getStringExtra("district");
            addressText.setText(selectedProvince + " " + selectedCity + " " + selectedCounty);
            detailInput.setText(getIntent().getStringExtra("detail"));
            nameInput.setText(getIntent().getStringExtra("name"));
            mobileInput.setText(getIntent().getStringExtra("mobile"));
        } else {
            titleText.setText("创建收货地址");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Checks run in order: region text and detail, then name and mobile, then mobile
            // format, then network; the save starts only when all of them pass.
            case R.id.saveTx:
                if ("".equals(addressText.getText().toString()) || "".equals(detailInput.getText().toString())) {
                    showToast(this, "请完善收货地址");
                } else if ("".equals(nameInput.getText().toString()) || "".equals(mobileInput.getText().toString())) {
                    showToast(this, "请完善收货人信息");
                } else {
                    if (isMobileNO(mobileInput.getText().toString())) {
                        if (isNetworkConnected(this)) {
                            // Disabled so repeated taps cannot start a second save while one is
                            // running; the handler enables it again only on failure.
                            saveText.setEnabled(false);
                            cachedThreadPool.execute(saveTask);
                        } else {
                            toastMessageNoNet(this);
                        }
                    } else {
                        showToast(this, "请输入正确的手机号码");
                    }
                }
                break;
            case R.id.addressRt:
                // Bottom sheet with province / city / district wheels, 40% of the screen height
                addressDialog = new Dialog(this, R.style.Dialog_Fullscreen2);
                addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addressDialog.setContentView(R.layout.dialog_address);
                Window window = addressDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Based on the default display height, e.g. a 1920-pixel-high screen gives a
                // 768-pixel dialog.
                params.height = (int) (windowManager.getDefaultDisplay().getHeight() * 0.4);
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
                provinceWheel = (WheelView) addressDialog.findViewById(R.id.id_province);
                cityWheel = (WheelView) addressDialog.findViewById(R.id.id_city);
                districtWheel = (WheelView) addressDialog.findViewById(R.id.id_district);
                completeText = (TextView) addressDialog.findViewById(R.id.completeTx);
                provinceWheel.addChangingListener(this);
                cityWheel.addChangingListener(this);
                districtWheel.addChangingListener(this);
                completeText.setOnClickListener(this);
                // Fills provinceNames before the province adapter is built from it.
                loadProvinceData();
                provinceWheel.setViewAdapter(new kankan.wheel.widget.adapters.ArrayWheelAdapter<String>(this, provinceNames));
                provinceWheel.setVisibleItems(9);
                cityWheel.setVisibleItems(9);
                districtWheel.setVisibleItems(9);
                // Snapshot taken before updateProvince overwrites the selection from the wheel
                // positions; onCancel puts it back, so closing the dialog by touching outside
                // leaves the form's region as it was.
                final String oldProvince = selectedProvince;
                final String oldCity = selectedCity;
                final String oldCounty = selectedCounty;
                // updateProvince already ends by calling updateCity, so this second call reads the
                // city wheel again at item 0 and rebuilds the district wheel with the same result.
                updateProvince();
                updateCity();
                addressDialog.setCanceledOnTouchOutside(true);
                addressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selectedProvince = oldProvince;
                        selectedCity = oldCity;
                        selectedCounty = oldCounty;
                    }
                });
                addressDialog.show();
                break;
            // The wheels keep the selected fields current, so confirming only copies them into the
            // region row; dismiss does not invoke the cancel listener, so the new choice is kept.
            case R.id.completeTx:
                showAddress();
                addressDialog.dismiss();
                break;
        }
    }

    private void showAddress() {
        // An empty county leaves a trailing space, e.g. "A", "B", "" give "A B ".
        String addressResult = selectedProvince + " " + selectedCity + " " + selectedCounty;
        addressText.setText(addressResult);
    }

    /**
     * Reads the province wheel, replaces the city wheel's adapter with that province's cities,
     * resets it to the first city and cascades into updateCity so the district wheel follows. A
     * province missing from provinceCities gets a single empty entry, so the city wheel always has
     * one item.
     */
    private void updateProvince() {
        int current = provinceWheel.getCurrentItem();
        selectedProvince = provinceNames[current];
        String[] cities = provinceCities.get(selectedProvince);
        if (cities == null) {
            cities = new String[]{""};
        }

        cityWheel.setViewAdapter(new kankan.wheel.widget.adapters.ArrayWheelAdapter<String>(this, cities));
        // Reset so that updateCity reads index 0 of the new city list.
        cityWheel.setCurrentItem(0);
        updateCity();
    }

    /**
     * Indexes the cities of selectedProvince with the city wheel's position, then rebuilds the
     * district wheel the same way. When no county list exists, it falls back to a single empty
     * entry.
     */
    private void updateCity() {
        int current = cityWheel.getCurrentItem();
        selectedCity = provinceCities.get(selectedProvince)[current];
        String[] counties = cityCounties.get(selectedCity);
        if (counties == null) {
            counties = new String[]{""};
            selectedCounty = "";
        } else {
            // selectedCounty is reset to the first county, or to empty when no county list exists.
            selectedCounty = counties[0];
        }

        districtWheel.setViewAdapter(new kankan.wheel.widget.adapters.ArrayWheelAdapter<String>(this, counties));
        districtWheel.setCurrentItem(0);
    }

    /**
     * A province change cascades to city and district, and a city change cascades to district. A
     * district change only sets selectedCounty from newValue within the current city's counties.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateProvince();
        } else if (wheel == cityWheel) {
            updateCity();
        } else if (wheel == districtWheel) {
            selectedCounty = cityCounties.get(selectedCity)[newValue];
        }
    }

    /**
     * Runs on a pool thread and reads the input fields and the selected region directly. It posts
     * message 100 after the request, also when the request throws, so the handler always runs once
     * per save.
     */
    Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            try {
                addressInfo = new AddressInfo();
                addressInfo.consignee = nameInput.getText().toString();
                addressInfo.province = selectedProvince;
                addressInfo.city = selectedCity;
                addressInfo.district = selectedCounty;
                addressInfo.address = detailInput.getText().toString();
                addressInfo.mobile = mobileInput.getText().toString();
                if (flag.equals("edit")) {
                    addressInfo.id = getIntent().getStringExtra("id");
                } else {
                    addressInfo.id = "0";
                }
                saveResult = AddressDao.editAddress(addressInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may update views; on success it
     * broadcasts "action.refreshAddress" before closing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (saveResult != null) {
                        Intent intent = new Intent();
                        intent.setAction("action.refreshAddress");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        saveText.setEnabled(true);
                        toastMessageError(AddressEditActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initViews binds views, and initViews must
        // run before initData fills them.
        setContentView(R.layout.activity_address_edit);
        initViews();
        initData();
    }
}
