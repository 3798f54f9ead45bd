/*
 * Browses tags in two levels: root tags in a list, and the sub-tags of the selected root in a
 * grid. `loadData` requests root tags with pid "0" through `LoadRootTagTask`. The handler's
 * message 100 shows them, selects the first, and starts `LoadSubTagTask` for its id. Message 101
 * shows sub-tags only when the pid they were requested for still matches the selected root.
 * `tagInfo.pid`, `rootTags` and `selectedPosition` are shared between the tasks, the handler and
 * the click listeners. A sub-tag tap opens `BookListTagActivity`, and Enter in the search field
 * opens `SearchNewActivity`.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.RootTagAdapter;
import com.evvivo.h1h.adapter.SubTagAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.TagApi;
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
    /**
     * Assigned on a pool thread by `LoadRootTagTask`, even on failure, and read by the handler
     * after message 100.
     */
    List<TagInfo> rootTags;
    /**
     * Set only from accepted 101 replies; it is null when that load failed.
     */
    List<TagInfo> subTags;

    //runnable
    Runnable loadRootTask;
    Runnable loadSubTask;
    //handler
    Handler resultHandler;

    RootTagAdapter rootTagAdapter;
    SubTagAdapter subTagAdapter;

    /**
     * Index into `rootTags` of the checked entry; sub-tag replies must match that entry's id.
     */
    int selectedPosition;

    /**
     * Each helper keeps a back reference; `TagResultHandler` binds itself to the main looper.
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
        // `tagInfo` is reused: after the first result its pid holds the selected root's id instead
        // of "0".
        tagInfo = new TagInfo();
        tagInfo.pid = "0";
        // When offline, nothing is loaded and only a toast is shown.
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
        // The views must exist before `loadData`, because the handler fills them.
        initView();
        loadData();
    }

}

/** 加载一级标签（pid "0"），消息100 */
class LoadRootTagTask implements Runnable {
    private final TagActivity activity;

    LoadRootTagTask(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<TagInfo> tags = null;
        try {
            // A failure leaves `tags` null, which the handler reports with an error toast.
            tags = TagApi.getTags(activity.tagInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.rootTags = tags;
        activity.resultHandler.sendEmptyMessage(100);
    }
}

/** 加载选中一级标签（tagInfo.pid）下的二级标签，消息101 */
class LoadSubTagTask implements Runnable {
    private final TagActivity activity;

    LoadSubTagTask(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<TagInfo> tags = null;
        // The pid is copied at the start, so the reply carries the pid it asked for even if a tap
        // changes `tagInfo.pid` meanwhile.
        TagInfo request = new TagInfo();
        request.pid = activity.tagInfo.pid;
        try {
            tags = TagApi.getTags(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `obj` is a two-element array: the requested pid, then the tag list, which may be null.
        activity.resultHandler.sendMessage(
                activity.resultHandler.obtainMessage(101, new Object[]{request.pid, tags}));
    }
}

class TagResultHandler extends Handler {
    private final TagActivity activity;

    TagResultHandler(TagActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // On failure the root list is left untouched and no sub-tag load starts.
                if (activity.rootTags == null) {
                    activity.toastMessageError(activity);
                } else if (activity.rootTags.isEmpty()) {
                    activity.rootTagAdapter = new RootTagAdapter(activity, activity.rootTags);
                    activity.rootListView.setAdapter(activity.rootTagAdapter);
                } else {
                    // 默认选中第一个一级标签并加载其二级标签
                    activity.selectedPosition = 0;
                    activity.rootTags.get(0).isCheck = true;
                    activity.rootTagAdapter = new RootTagAdapter(activity, activity.rootTags);
                    activity.rootListView.setAdapter(activity.rootTagAdapter);
                    activity.tagInfo.pid = activity.rootTags.get(0).id;
                    // Runs without a network check; this follows the successful root load.
                    TagActivity.cachedThreadPool.execute(activity.loadSubTask);
                }
                break;
            case 101:
                Object[] result = (Object[]) msg.obj;
                // Drops stale replies; for example, tapping root 0 and then root 2 quickly
                // discards the root-0 reply because its pid differs from `rootTags.get(2).id`.
                if (!TextUtils.equals((String) result[0],
                        activity.rootTags.get(activity.selectedPosition).id)) {
                    break;
                }
                activity.subTags = (List<TagInfo>) result[1];
                // The grid gets a new adapter even when `subTags` is null; the error toast then
                // follows.
                activity.subTagAdapter = new SubTagAdapter(activity, activity.subTags);
                activity.subGridView.setAdapter(activity.subTagAdapter);
                if (activity.subTags == null) {
                    activity.toastMessageError(activity);
                }
                break;
        }
    }
}

/** 切换一级标签 */
class RootTagClickListener implements AdapterView.OnItemClickListener {
    private final TagActivity activity;

    RootTagClickListener(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The old check is cleared with the previous `selectedPosition` before that index is
        // replaced.
        activity.rootTags.get(activity.selectedPosition).isCheck = false;
        activity.selectedPosition = position;
        activity.rootTags.get(position).isCheck = true;
        activity.rootTagAdapter.notifyDataSetChanged();
        activity.tagInfo.pid = activity.rootTags.get(position).id;
        // When offline, the selection still moves but the grid keeps the previous root's sub-tags.
        if (activity.isNetworkConnected(activity)) {
            TagActivity.cachedThreadPool.execute(activity.loadSubTask);
        } else {
            activity.toastMessageNoNet(activity);
        }
    }
}

/** 二级标签 → 该标签的书单 */
class SubTagClickListener implements AdapterView.OnItemClickListener {
    private final TagActivity activity;

    SubTagClickListener(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, BookListTagActivity.class);
        // The `flg` extra carries the tapped sub-tag's `tag` field, taken from `subTags` at the
        // clicked position.
        intent.putExtra("flg", activity.subTags.get(position).tag);
        activity.startActivity(intent);
    }
}

/** 回车：收起键盘并搜索输入的书名 */
class TagKeyListener implements View.OnKeyListener {
    private final TagActivity activity;

    TagKeyListener(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on an Enter key-down with a non-empty field; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && !"".equals(activity.searchEditText.getText().toString())) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Intent intent = new Intent(activity, SearchNewActivity.class);
            intent.putExtra("search", activity.searchEditText.getText().toString());
            activity.startActivity(intent);
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }
}
