/*
 * Collects a shell package setup (shells per share, number of shares, an optional price and
 * deposit, and an expiry chosen from 1 to 12 months), validates it, and sends it with
 * DriftApi.setDriftQr. onClick checks the inputs and queues submitTask on the shared thread pool.
 * submitTask builds the request from the fields and posts message 100. submitHandler then opens
 * ShellDistributeActivity with the returned sn as "qr" and closes this page, or shows an error. A
 * check row toggles the charge section, and a popup list picks the month.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.utils.DecimalInputWatcher;
import com.evvivo.h1h.view.custom.SpinnerPopup;

/**
 * 贝壳套餐设置页
 */
public class ShellGiveActivity extends MyActivity {

    private ImageView backView, arrowImage, checkImage;
    private EditText numberEdit, shellEdit, priceEdit, depositEdit;
    private Button confirmButton;
    private RelativeLayout chargeLayout, termLayout, checkLayout;
    private TextView termText;

    /**
     * Holds the labels 1月 through 12月, built by initMonths. The popup lists them, and the chosen
     * label is copied into termText.
     */
    private String[] months;
    private SpinnerPopup<String> termPopup;

    /**
     * Whether the price and deposit fields count. The check row toggles it, and confirm reads it.
     */
    private boolean chargeEnabled = false;
    private DriftScoreInfo requestInfo;
    private DriftScoreInfo responseInfo;
    /**
     * Values sent to the server. price and deposit start as "0". On confirm they are read from the
     * fields when charging is on, or reset to "0" when it is off.
     */
    private String price = "0", deposit = "0", fallback = "0";

    private void onGroupMoreClick() {
        backView = (ImageView) findViewById(R.id.back);
        numberEdit = (EditText) findViewById(R.id.numEt);
        shellEdit = (EditText) findViewById(R.id.shellEt);
        chargeLayout = (RelativeLayout) findViewById(R.id.chargeLt);
        priceEdit = (EditText) findViewById(R.id.priceEt);
        depositEdit = (EditText) findViewById(R.id.depositEt);
        termLayout = (RelativeLayout) findViewById(R.id.termRt);
        termText = (TextView) findViewById(R.id.termTx);
        arrowImage = (ImageView) findViewById(R.id.arrowImg);
        // The decimal watcher is attached to the price field only.
        DecimalInputWatcher.limitDecimalInput(priceEdit);

        checkLayout = (RelativeLayout) findViewById(R.id.checkRt);
        checkImage = (ImageView) findViewById(R.id.checkImg);
        confirmButton = (Button) findViewById(R.id.confirmBtn);
        backView.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        termLayout.setOnClickListener(this);

        initMonths();
        // The popup is built from months, so initMonths has to run first.
        termPopup = new SpinnerPopup<>(this, months, itemClickListener);
        termPopup.setOnDismissListener(dismissListener);
    }

    //加载月份
    private void initMonths() {
        months = new String[12];
        for (int m = 0; m < months.length; m++) {
            // Example: index 0 gives 1月 and index 11 gives 12月, one label per month.
            months[m] = (m + 1) + "月";
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;

            case R.id.confirmBtn://确定
                // Checks run in this order: the shell and share counts must both be non-empty; the
                // shells per share must be at most 500; then, with charging on, price and deposit
                // must both be non-empty and not both exactly "0".
                if (!shellEdit.getText().toString().equals("") && !numberEdit.getText().toString().equals("")) {
                    // Long.valueOf parses the text as a whole number. For example, "500" passes
                    // and "501" shows the limit toast.
                    if (Long.valueOf(shellEdit.getText().toString()) > 500) {
                        showToast(ShellGiveActivity.this, "每份最多包含500贝壳");
                    } else {
                        if (chargeEnabled) {
                            if (!depositEdit.getText().toString().equals("") && !priceEdit.getText().toString().equals("")) {
                                // Only the exact text "0" in both fields triggers this toast; a
                                // value like "0.0" passes the comparison.
                                if (depositEdit.getText().toString().equals("0") && priceEdit.getText().toString().equals("0")) {
                                    showToast(ShellGiveActivity.this, "请输入费用或押金");
                                } else {
                                    price = priceEdit.getText().toString();
                                    deposit = depositEdit.getText().toString();
                                    if (isNetworkConnected(this)) {
                                        cachedThreadPool.execute(submitTask);
                                    } else {
                                        toastMessageNoNet(this);
                                    }
                                }
                            } else {
                                showToast(ShellGiveActivity.this, "请先将信息填写完整");
                            }
                        } else {
                            // With charging off, both amounts are sent as "0" whatever the hidden
                            // fields contain.
                            price = "0";
                            deposit = "0";
                            if (isNetworkConnected(this)) {
                                cachedThreadPool.execute(submitTask);
                            } else {
                                toastMessageNoNet(this);
                            }
                        }
                    }
                } else {
                    showToast(ShellGiveActivity.this, "请先将信息填写完整");
                }
                break;

            case R.id.termRt://时间控制
                // The popup takes termText's width and drops below it. The arrow points up until
                // dismissListener turns it back down.
                termPopup.setWidth(termText.getWidth());
                termPopup.showAsDropDown(termText);
                arrowImage.setImageResource(R.drawable.group_certain_select_arrow_top);
                break;

            case R.id.checkRt://支付控制
                if (chargeEnabled) {
                    chargeEnabled = false;
                    checkImage.setImageResource(R.drawable.icon_check_no);
                    chargeLayout.setVisibility(View.GONE);
                    // Toggling updates only price; deposit is read from its field when the form is
                    // confirmed.
                    price = "0";
                } else {
                    chargeEnabled = true;
                    checkImage.setImageResource(R.drawable.icon_check_yes);
                    chargeLayout.setVisibility(View.VISIBLE);
                    price = priceEdit.getText().toString();
                }
                break;
        }
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowImage.setImageResource(R.drawable.group_certain_select_arrow_down);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes months directly, so the first item selects 1月.
            termPopup.dismiss();
            termText.setText(months[position]);
        }
    };

    /**
     * Reads the form views from a worker thread and stores the reply from setDriftQr. responseInfo
     * is assigned only when the call returns, so it keeps its earlier value if an exception is
     * thrown.
     */
    Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            try {
                requestInfo = new DriftScoreInfo();
                requestInfo.readGroupId = MyApplication.groupSharePre.getString("groupId", "");
                requestInfo.score = shellEdit.getText().toString();
                requestInfo.number = numberEdit.getText().toString();
                requestInfo.price = price;
                requestInfo.deposit = deposit;
                // Drops the last character, the 月 suffix, so 3月 is sent as "3". If termText were
                // empty, substring would throw, and the catch below would absorb the exception.
                requestInfo.expired = termText.getText().toString().substring(0, termText.getText().toString().length() - 1);
                responseInfo = DriftApi.setDriftQr(requestInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Message 100 is sent even after an exception, so submitHandler runs once for every
            // submission.
            submitHandler.sendEmptyMessage(100);
        }
    };

    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (responseInfo != null) {
                        Intent shellIntent = new Intent(ShellGiveActivity.this, ShellDistributeActivity.class);
                        // sn becomes the "qr" extra, which ShellDistributeActivity appends to its
                        // QR image address.
                        shellIntent.putExtra("qr", responseInfo.sn);
                        startActivity(shellIntent);
                        // Finishing after startActivity removes this form from the back stack.
                        finish();
                    } else {
                        toastMessageError(ShellGiveActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell_give);

        onGroupMoreClick();
    }

}
