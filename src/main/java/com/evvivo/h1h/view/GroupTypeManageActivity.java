/*
 * Shows the categories of one group, identified by the "id" extra of the launching intent, and
 * lets the user open a category or add a new one. onCreate binds the views, then loadData runs two
 * background tasks on the shared thread pool: one lists the group's categories, the other fetches
 * the group record into savedGroupInfo. The category task posts message 100 to uiHandler, which
 * binds the list adapter on the main thread. Because onRestart calls loadData again, coming back
 * from the add or category screens reloads the list.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CategoryManageAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupCategoryInfo;
import com.evvivo.h1h.model.GroupInfo;

import java.util.List;

public class GroupTypeManageActivity extends MyActivity {

    private ImageView backImage;
    private ImageView typeImage;
    private ListView typeListView;
    private Button addButton;

    private CategoryManageAdapter typeAdapter;

    private GroupCategoryInfo currentCategory;

    private List<GroupCategoryInfo> categoryList;

    private GroupInfo groupInfo;
    private GroupInfo savedGroupInfo;


    /**
     * Binds the views and wires clicks. The back image and add button are handled in onClick. A
     * row tap opens GroupTypeBookActivity for that category, passing the category id, its name and
     * the group id read from this screen's own intent.
     */
    private void onGroupMoreClick() {

        backImage = (ImageView) findViewById(R.id.back);
        addButton = (Button) findViewById(R.id.addBtn);
        typeImage = (ImageView) findViewById(R.id.typeImg);
        typeListView = (ListView) findViewById(R.id.typeList);

        backImage.setOnClickListener(this);
        addButton.setOnClickListener(this);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the row from the adapter rather than from categoryList, so it always
                // matches the list that is currently bound.
                GroupCategoryInfo selectCategory = (GroupCategoryInfo) parent.getAdapter().getItem(position);

                Intent intent = new Intent(GroupTypeManageActivity.this,GroupTypeBookActivity.class);
                intent.putExtra("id",selectCategory.id);
                intent.putExtra("groupId",getIntent().getStringExtra("id"));
                intent.putExtra("typeName",selectCategory.category_name);
                startActivity(intent);
            }
        });
    }


    /**
     * Runs on a pool thread. It builds a query keyed only by the group id and stores the result in
     * categoryList. Any exception leaves categoryList null, which the handler treats as a load
     * failure.
     */
    Runnable loadCategoriesTask = new Runnable() {
        @Override
        public void run() {
            try {
                currentCategory = new GroupCategoryInfo();
                currentCategory.read_group_id = getIntent().getStringExtra("id");

                categoryList = GroupCategoryDao.listCategories(currentCategory);
            } catch (Exception e) {
                e.printStackTrace();
                categoryList = null;
            }
            // Sent after both success and failure so the UI is always updated; the handler tells
            // the two cases apart by checking categoryList.
            uiHandler.sendEmptyMessage(100);
        }
    };

    Runnable loadGroupTask = new Runnable() {
        @Override
        public void run() {
            try {
                groupInfo = new GroupInfo();
                groupInfo.id = getIntent().getStringExtra("id");

                savedGroupInfo = new GroupInfo();
                savedGroupInfo = GroupDao.getGroupInfo(groupInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(102);
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so the background
     * tasks can reach the views only through this handler.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Only null means failure; an empty non-null list still gets an adapter and
                    // simply shows no rows.
                    if (categoryList != null) {
                        typeImage.setVisibility(View.VISIBLE);
                        typeAdapter = new CategoryManageAdapter(GroupTypeManageActivity.this, categoryList);
                        typeListView.setAdapter(typeAdapter);
                        setListViewHeightBasedOnChildren(typeListView);
                    } else {
                        // Clearing the adapter drops the rows of an earlier successful load, so
                        // stale categories are not left on screen after a failed reload.
                        typeListView.setAdapter(null);
                        toastMessageError(GroupTypeManageActivity.this);
                    }
                    break;

            }
        }
    };


    /**
     * Without a connection neither task starts and only a toast is shown, so the list keeps
     * whatever it showed before.
     */
    private void loadData() {
        if (isNetworkConnected(GroupTypeManageActivity.this)) {
            cachedThreadPool.execute(loadCategoriesTask);
            cachedThreadPool.execute(loadGroupTask);
        } else {
            toastMessageNoNet(GroupTypeManageActivity.this);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addBtn:
                // Opens the editor in "add" mode for this group; the new category appears once
                // this screen restarts and loadData runs again.
                Intent intent = new Intent(this, GroupTypeEditActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("groupId",getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_type_manage);

        onGroupMoreClick();
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }


}
