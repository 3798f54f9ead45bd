/*
 * Lists the user's saved delivery addresses and lets them be added, edited and deleted. When
 * opened with flg "buyBook", a tapped address is also returned to the caller. loadTask fetches the
 * list on the inherited thread pool and posts message 100, and the handler shows either the list
 * or the empty layout. The adapter calls back into doEdit and doDelete. A delete goes through
 * ConfirmDialog, whose confirm callback starts deleteTask; deleteTask posts 107, and the handler
 * then removes the row locally. onRestart reloads the list each time the activity comes back after
 * being stopped.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.AddressManageAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.AddressDao;
import com.evvivo.h1h.model.AddressInfo;
import com.evvivo.h1h.model.AddressList;
import com.evvivo.h1h.view.custom.ConfirmDialog;

public class AddressManageActivity extends MyActivity implements AddressManageAdapter.AddressActionListener, ConfirmDialog.ConfirmListener {
    private ImageView backButton;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private Button addButton;
    private AddressManageAdapter adapter;
    private AddressList addressList;
    /**
     * Set by deleteTask; the handler treats non-null as a successful delete.
     */
    public String result;
    private AddressInfo addressInfo;
    /**
     * Row picked for deletion, stored by doDelete and read again in doDialogConfirm and in the
     * handler.
     */
    private int position;
    private ConfirmDialog confirmDialog;

    /**
     * Binds views and listeners. The row click acts only in buyBook mode; in other modes tapping a
     * row does nothing here.
     */
    private void onGroupMoreClick() {
        backButton = (ImageView) findViewById(R.id.back);
        addButton = (Button) findViewById(R.id.addBtn);
        listView = (ListView) findViewById(R.id.mylist);
        emptyLayout = (RelativeLayout) findViewById(R.id.noRt);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When picking an address for an order, hand the chosen one back to the caller
                if (getIntent().getStringExtra("flg").equals("buyBook")) {
                    AddressInfo addressInfo = (AddressInfo) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(AddressManageActivity.this, SettleAccountActivity.class);
                    intent.putExtra("id", addressInfo.id);
                    intent.putExtra("province", addressInfo.province);
                    intent.putExtra("city", addressInfo.city);
                    intent.putExtra("district", addressInfo.district);
                    intent.putExtra("detail", addressInfo.address);
                    intent.putExtra("name", addressInfo.consignee);
                    intent.putExtra("mobile", addressInfo.mobile);
                    // Result code 102 carries the picked address as extras under the same keys
                    // that AddressEditActivity reads.
                    setResult(102, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Creates the confirm dialog and an empty AddressInfo that loadTask sends as the list request;
     * without network no load starts and a toast is shown.
     */
    private void loadData() {
        confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(this);
        addressInfo = new AddressInfo();
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    /**
     * Posts 100 after the request, also when it throws.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                addressList = new AddressList();
                addressList = AddressDao.getAddressList(addressInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Sends the AddressInfo built in doDialogConfirm, which carries only the row's id, then posts
     * 107 whether or not the request succeeded.
     */
    Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            try {
                result = AddressDao.deleteAddress(addressInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(107);
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // A null or empty list shows the empty layout; otherwise the ListView is shown
                    // with a new adapter.
                    if (addressList.list != null && addressList.list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        if (addressList.list.size() > 0) {
                            // A new adapter is built on each load, so the adapter used later for
                            // delete refreshes is backed by the current list.
                            adapter = new AddressManageAdapter(AddressManageActivity.this, addressList.list);
                            adapter.setAddressInterface(AddressManageActivity.this);
                            listView.setAdapter(adapter);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 107:
                    if (result != null) {
                        showToast(AddressManageActivity.this, "删除成功");
                        // Removes the row locally instead of reloading, so position must still
                        // point at the deleted item. In buyBook mode, deleting the last address
                        // also broadcasts the refresh action.
                        addressList.list.remove(position);
                        adapter.notifyDataSetChanged();
                        if (getIntent().getStringExtra("flg").equals("buyBook") && addressList.list.size() == 0) {
                            Intent intent = new Intent();
                            intent.setAction("action.refreshAddress");
                            sendBroadcast(intent);
                        }
                    } else {
                        toastMessageError(AddressManageActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    public void doDelete(int position) {
        this.position = position;
        confirmDialog.showDialog(AddressManageActivity.this, "", "确认删除收货地址", "返回", "确定");
    }

    @Override
    public void doEdit(int position) {
        Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity.class);
        intent.putExtra("flg", "edit");
        intent.putExtra("id", addressList.list.get(position).id);
        intent.putExtra("province", addressList.list.get(position).province);
        intent.putExtra("city", addressList.list.get(position).city);
        intent.putExtra("district", addressList.list.get(position).district);
        intent.putExtra("detail", addressList.list.get(position).address);
        intent.putExtra("name", addressList.list.get(position).consignee);
        intent.putExtra("mobile", addressList.list.get(position).mobile);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addBtn:
                // Opens AddressEditActivity through the inherited strActivity helper with
                // "create", not "edit".
                strActivity(AddressManageActivity.this, AddressEditActivity.class, false, false, "create");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        onGroupMoreClick();
        loadData();
    }

    @Override
    public void doDialogConfirm(AlertDialog dialog, String value) {
        dialog.cancel();
        addressInfo = new AddressInfo();
        addressInfo.id = addressList.list.get(position).id;
        if (isNetworkConnected(AddressManageActivity.this)) {
            cachedThreadPool.execute(deleteTask);
        } else {
            toastMessageNoNet(AddressManageActivity.this);
        }
    }

    @Override
    public void doDialogCancel(AlertDialog dialog) {
        dialog.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }
}
