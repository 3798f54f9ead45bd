package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.RootTagAdapter;
import com.evvivo.h1h.adapter.SubTagAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.TagInfo;

import java.util.List;

/**
 * 标签页面
 */
public class TagActivity extends MyActivity {

    EditText searchEditText;

    //一级分类
    ListView rootListView;

    //二级分类
    GridView subGridView;

    //Fields
    TagInfo tagInfo;
    List<TagInfo> rootTags;
    List<TagInfo> subTags;

    //runnable
    Runnable loadRootTask;
    Runnable loadSubTask;
    //handler
    Handler resultHandler;

    RootTagAdapter rootTagAdapter;
    SubTagAdapter subTagAdapter;

    int selectedPosition;

    /**
     * The tasks and handler are created once per instance, each holding this activity, so they
     * exist before onCreate.
     */
    public TagActivity() {
        loadRootTask = new LoadRootTagTask(this);
        loadSubTask = new LoadSubTagTask(this);
        resultHandler = new TagResultHandler(this);
    }

    private void initView() {
        searchEditText = (EditText) findViewById(R.id.searchEt);
        rootListView = (ListView) findViewById(R.id.rootListView);
        subGridView = (GridView) findViewById(R.id.subGridView);

        rootListView.setOnItemClickListener(new RootTagClickListener(this));
        subGridView.setOnItemClickListener(new SubTagClickListener(this));
        searchEditText.setOnKeyListener(new TagKeyListener(this));
    }

    private void loadData() {
        tagInfo = new TagInfo();
        // The root-tag request is always sent with pid "0" on a fresh TagInfo.
        tagInfo.pid = "0";
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadRootTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        initView();
        // initView must come first so the lists and listeners exist before any tag results come
        // back.
        loadData();
    }

}
