/*
 * Shows a reading group's info page: its brief text, an optional manage icon and a follow toggle.
 * It also links to the map, borrow-record, shell and management pages, passing intent extras
 * along. Following and unfollowing run on cachedThreadPool via followTask and unfollowTask, which
 * post 100 or 105 to the main-thread handler. The handler flips the icon and the inherited
 * isFollow flag only when resultText is non-null. group carries only the id from the "groupId"
 * extra and is built in initData, so the tasks rely on onCreate having run first.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;

public class GroupInfoActivity extends MyActivity {
    private ImageView backImg, manageImg, followImg;
    private Intent intent;
    private TextView briefText;
    private RelativeLayout locationRt, recordRt, shellRt;
    /**
     * Only id is set, taken from the "groupId" extra in initData.
     */
    private GroupInfo group;
    /**
     * Shared by both tasks, and null means failure. The catch blocks set it to null explicitly so
     * an earlier success is not reused.
     */
    private String resultText;

    Runnable followTask = new Runnable() {
        @Override
        public void run() {
            try {
                resultText = GroupDao.followGroup(group);
            } catch (Exception e) {
                e.printStackTrace();
                resultText = null;
            }
            // Sent even when the call threw. A throw leaves resultText null.
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Mirrors followTask but reports with message 105, so the handler knows which icon and flag
     * value to apply.
     */
    Runnable unfollowTask = new Runnable() {
        @Override
        public void run() {
            try {
                resultText = GroupDao.unfollowGroup(group);
            } catch (Exception e) {
                e.printStackTrace();
                resultText = null;
            }
            handler.sendEmptyMessage(105);
        }
    };

    /**
     * Created during construction on the main thread, so it may update followImg directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://关注
                    if (resultText != null) {
                        followImg.setImageResource(R.drawable.icon_follow_open);
                        // isFollow changes only on success. For example, a failed follow keeps it
                        // false, so the next tap tries following again.
                        isFollow = true;
                    } else {
                        toastMessageError(GroupInfoActivity.this);
                    }
                    break;
                case 105://取消关注
                    if (resultText != null) {
                        followImg.setImageResource(R.drawable.icon_follow_close);
                        isFollow = false;
                    } else {
                        toastMessageError(GroupInfoActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * A method to find view by id and set listener
     * 查找控件，设置按钮监听
     */
    private void onGroupMoreClick() {
        backImg = (ImageView) findViewById(R.id.back);
        manageImg = (ImageView) findViewById(R.id.manageImg);
        briefText = (TextView) findViewById(R.id.briefTx);
        locationRt = (RelativeLayout) findViewById(R.id.locationRt);
        recordRt = (RelativeLayout) findViewById(R.id.recordRt);
        shellRt = (RelativeLayout) findViewById(R.id.shellRt);
        followImg = (ImageView) findViewById(R.id.followImg);


        backImg.setOnClickListener(this);
        manageImg.setOnClickListener(this);
        locationRt.setOnClickListener(this);
        recordRt.setOnClickListener(this);
        shellRt.setOnClickListener(this);
        followImg.setOnClickListener(this);
    }

    /**
     * A method to initialize views from intent data
     * 初始化数据
     */
    private void initData() {
        group = new GroupInfo();
        group.id = getIntent().getStringExtra("groupId");
        briefText.setText(getIntent().getStringExtra("brief"));
        // The manage icon shows only when the caller passes isShow as true, and a missing extra
        // hides it.
        if (getIntent().getBooleanExtra("isShow", false)) {
            manageImg.setVisibility(View.VISIBLE);
        } else {
            manageImg.setVisibility(View.GONE);
        }
        // The starting icon mirrors isFollow, which is not declared in this class.
        if (isFollow) {
            followImg.setImageResource(R.drawable.icon_follow_open);
        } else {
            followImg.setImageResource(R.drawable.icon_follow_close);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.locationRt:
                intent = new Intent(GroupInfoActivity.this, MapActivity.class);
                // The coordinates are forwarded as strings, exactly as they arrived.
                intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
                intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
                intent.putExtra("poi_name", getIntent().getStringExtra("poi_name"));
                startActivity(intent);
                break;
            case R.id.recordRt:
                intent = new Intent(GroupInfoActivity.this, GroupBorrowRecordPersonActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("userId", MyApplication.userSharePre.getString("userId", ""));
                startActivity(intent);
                break;
            case R.id.manageImg:
                // Uses its own local Intent and forwards the group id under the key "id" rather
                // than "groupId".
                Intent manageIntent = new Intent(GroupInfoActivity.this, GroupManageActivity.class);
                manageIntent.putExtra("id", getIntent().getStringExtra("groupId"));
                manageIntent.putExtra("avatar", getIntent().getStringExtra("avatar"));
                manageIntent.putExtra("brief", getIntent().getStringExtra("brief"));
                manageIntent.putExtra("leader", getIntent().getStringExtra("leader"));
                startActivity(manageIntent);
                break;
            case R.id.shellRt:
                intent = new Intent(GroupInfoActivity.this, MineShellActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("userId", MyApplication.userSharePre.getString("userId", ""));
                startActivity(intent);
                break;
            case R.id.followImg:
                // The current isFollow picks the request. When true, a tap sends unfollow. When
                // false, it sends follow, and the handler flips the flag once the result arrives.
                if (isFollow) {
                    if (isNetworkConnected(GroupInfoActivity.this)) {
                        cachedThreadPool.execute(unfollowTask);
                    } else {
                        toastMessageNoNet(GroupInfoActivity.this);
                    }
                } else {
                    if (isNetworkConnected(GroupInfoActivity.this)) {
                        cachedThreadPool.execute(followTask);
                    } else {
                        toastMessageNoNet(GroupInfoActivity.this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        onGroupMoreClick();
        initData();
    }
}
