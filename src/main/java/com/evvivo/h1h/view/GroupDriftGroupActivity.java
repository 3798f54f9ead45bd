/*
 * Entry page for publishing a drifting book into a reading group. It shows the group's name and
 * image from intent extras, and saveBtn opens CaptureBookActivity with type "driftISBNRelease" and
 * the group extras forwarded. driftReceiver is registered in initData and unregistered in
 * onDestroy. It closes this page when GroupDriftBookActivity broadcasts release-back or
 * release-next, so the user is not returned here after publishing.
 */
package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.utils.ImageLoader;

/**
 * 读书群漂流发布入口
 */

public class GroupDriftGroupActivity extends MyActivity {
    private ImageView backImg,groupImg;
    private Button saveBtn;
    private TextView groupNameText;


    /**
     * closes this page when a release back or release next broadcast arrives
     * 收到发布返回或继续发布的广播时关闭页面
     */
    private BroadcastReceiver driftReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(broadcastGroupReleaseBack) || action.equals(broadcastGroupReleaseNext)) {
                GroupDriftGroupActivity.this.finish();
            }
        }
    };

    /**
     * A method to find view by id and set listener
     * 查找控件，设置按钮监听
     */
    private void onGroupMoreClick(){
        backImg = (ImageView)findViewById(R.id.back);
        saveBtn = (Button)findViewById(R.id.saveBtn);
        groupImg = (ImageView)findViewById(R.id.groupImg);
        groupNameText = (TextView) findViewById(R.id.groupNameTx);

        backImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    /**
     * A method to register the receiver and initialize views from intent data
     * 初始化数据
     */
    private void initData(){
        // intentFilter is inherited from MyActivity. Both actions must be added before
        // registering, or the matching broadcasts would not reach driftReceiver.
        intentFilter.addAction(broadcastGroupReleaseBack);
        intentFilter.addAction(broadcastGroupReleaseNext);
        registerReceiver(driftReceiver, intentFilter);

        groupNameText.setText(getIntent().getStringExtra("readGroupName"));
        ImageLoader.loadImageWithPlaceholder(this, getIntent().getStringExtra("readGroupImage"),groupImg, R.drawable.default_icon);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.saveBtn:
                // These extra names match the ones GroupDriftBookActivity reads ("sn",
                // "readGroupId", "readGroupName", "readGroupImage", "enter"). The type value
                // selects its release branch.
                Intent intent = new Intent(this, CaptureBookActivity.class);
                intent.putExtra("type","driftISBNRelease");
                intent.putExtra("sn", getIntent().getStringExtra("sn"));
                intent.putExtra("readGroupName", getIntent().getStringExtra("readGroupName"));
                intent.putExtra("readGroupId", getIntent().getStringExtra("readGroupId"));
                intent.putExtra("readGroupImage", getIntent().getStringExtra("readGroupImage"));
                intent.putExtra("enter", getIntent().getStringExtra("enter"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_drift_group);
        onGroupMoreClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData, so the receiver does not outlive the page.
        unregisterReceiver(driftReceiver);
    }
}
