/*
 * Shows the outcome of claiming shells, choosing a success or failure panel from intent extras.
 * When status is "success" and type is "nopay", the claim is first sent to the server on the
 * shared thread pool using the "qr" extra, and the success panel appears only after resultHandler
 * sees a non-null reply. Other successes show the "score" extra at once. The buttons close the
 * page, open GroupCertainActivity with readGroupId, or store a driftSNBorrow type and open
 * CaptureBookActivity.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftScoreInfo;

/**
 * 领取贝壳反馈页
 */
public class ShellGetActivity extends MyActivity {

    private ImageView backView;
    private Button homeButton, borrowButton;
    private RelativeLayout failLayout, successLayout;
    private TextView shellText, groupText;
    private DriftScoreInfo scoreInfo;
    /**
     * Written by fetchTask on a worker thread and read by resultHandler. It stays null when the
     * call throws, and the handler treats null as an error.
     */
    private String lookupResult;

    private void onGroupMoreClick() {
        backView = (ImageView) findViewById(R.id.back);
        failLayout = (RelativeLayout) findViewById(R.id.failRt);
        successLayout = (RelativeLayout) findViewById(R.id.successRt);
        shellText = (TextView) findViewById(R.id.shellTx);
        groupText = (TextView) findViewById(R.id.groupTx);
        homeButton = (Button) findViewById(R.id.shouyeBtn);
        borrowButton = (Button) findViewById(R.id.borrowBtn);

        backView.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        borrowButton.setOnClickListener(this);
    }

    //载入数据
    private void loadData() {
        // Three cases: a status other than "success" shows the fail panel; success with type
        // "nopay" waits for the server; any other success shows the score at once.
        if ("success".equals(getIntent().getStringExtra("status"))) {
            if ("nopay".equals(getIntent().getStringExtra("type"))) {
                if (isNetworkConnected(this)) {
                    // Without a network only the toast appears, and neither panel's visibility is
                    // changed here.
                    cachedThreadPool.execute(fetchTask);
                } else {
                    toastMessageNoNet(this);
                }
            } else {
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                shellText.setText(getIntent().getStringExtra("score"));
            }
        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
        // The group name is set in every case, including while the server call is still pending.
        groupText.setText(getIntent().getStringExtra("readGroupName"));
    }

    Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            try {
                scoreInfo = new DriftScoreInfo();
                scoreInfo.qr = getIntent().getStringExtra("qr");
                lookupResult = DriftApi.drawDriftScore(scoreInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The message is sent whether or not the call threw, so the handler runs once for
            // every fetch.
            resultHandler.sendEmptyMessage(105);
        }
    };

    /**
     * Created during construction on the main thread, so this handler is bound to the main Looper
     * and its view updates run there.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 105:
                    if (lookupResult != null) {
                        successLayout.setVisibility(View.VISIBLE);
                        failLayout.setVisibility(View.GONE);
                        // The score shown still comes from the intent extra, not from
                        // lookupResult.
                        shellText.setText(getIntent().getStringExtra("score"));
                    } else {
                        toastMessageError(ShellGetActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;

            case R.id.shouyeBtn://返回总页
                // This page finishes before the group page starts, so pressing back there does not
                // return here.
                finish();
                Intent shellIntent = new Intent(ShellGetActivity.this, GroupCertainActivity.class);
                shellIntent.putExtra("groupId", getIntent().getStringExtra("readGroupId"));
                startActivity(shellIntent);
                break;

            case R.id.borrowBtn://我要借书
                // commit writes synchronously, so the type is stored before CaptureBookActivity
                // starts.
                MyApplication.groupSharePre.edit().putString("type", "driftSNBorrow").commit();
                strActivity(ShellGetActivity.this, CaptureBookActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell_get);

        onGroupMoreClick();
        loadData();
    }

}
