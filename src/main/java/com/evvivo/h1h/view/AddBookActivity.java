/*
 * Shows a form for donating copies of a book, named by the isbn and groupId extras, to a reading
 * group. On creation it fills defaults and, when online, loads the group's categories on the
 * shared thread pool. LoadCategoryTask posts them to AddBookHandler, which fills categoryList and
 * builds the category popup. Tapping save validates the fields, builds a DonateInfo and runs
 * SaveBookTask, whose result makes the handler set result code 100 and close. The task, handler
 * and listener classes all work through the activity's package-private fields.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.CategoryAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DonateDao;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.model.CategoryInfo;
import com.evvivo.h1h.model.DonateInfo;
import com.evvivo.h1h.model.GroupCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class AddBookActivity extends MyActivity {

    private ImageView backImg;//返回按钮
    private TextView nameText;//标题栏文本
    private RelativeLayout contentLayout;//整个布局页面
    private ClearEditText mobileEdit, numEdit;//手机号与数量
    private RelativeLayout selectLayout;//选择按钮布局
    private GridView typeGrid;//分类列表
    ImageView selectImg;//箭头图标
    TextView typeText;//选择框文本
    private Button saveBtn;//保存按钮
    /**
     * Set by CategoryItemClickListener; its id and name feed cateId and cateName.
     */
    CategoryInfo selectedCategory;//选择的分类

    View popupView;//弹出气泡
    private View popupBackground;//背景色
    PopupWindow popupWindow;//弹出框
    /**
     * showPopup sets it to true and PopupDismissListener sets it to false; onClick reads it to
     * decide between opening and closing.
     */
    boolean popupShowing = false;//弹出框是否显示

    private CategoryAdapter categoryAdapter;//分类适配
    /**
     * Filled once by the handler on message 100; the adapter gets this same list, and item clicks
     * index into it.
     */
    List<CategoryInfo> categoryList = new ArrayList<>();
    /**
     * Built on the main thread when save is tapped and read by SaveBookTask on a pool thread.
     */
    DonateInfo donateInfo;
    String cateName;
    /**
     * Sent as the category when none is picked; an item click replaces it with the chosen id.
     */
    String cateId = "0";

    Runnable saveTask = new SaveBookTask(this);
    Runnable loadTask = new LoadCategoryTask(this);
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the tasks' messages are handled there.
     */
    Handler handler = new AddBookHandler(this);

    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back);
        nameText = (TextView) findViewById(R.id.nameTx);
        mobileEdit = (ClearEditText) findViewById(R.id.mobileEv);
        numEdit = (ClearEditText) findViewById(R.id.numEv);
        typeText = (TextView) findViewById(R.id.typeTx);
        contentLayout = (RelativeLayout) findViewById(R.id.view);

        selectLayout = (RelativeLayout) findViewById(R.id.selectRt);
        selectImg = (ImageView) findViewById(R.id.selectImg);
        saveBtn = (Button) findViewById(R.id.saveBtn);

        backImg.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    private void initData() {
        nameText.setText(getIntent().getStringExtra("name"));
        // The donateId preference holds the phone number saved on the last submit and is used here
        // to prefill the field.
        if ((MyApplication.userSharePre.getString("donateId", "").equals(""))) {
            mobileEdit.setText("");
        } else {
            mobileEdit.setText(MyApplication.userSharePre.getString("donateId", ""));
        }
        // The count starts at 1 and the category label at 未分类, so the empty-field check on save
        // passes unless the count is cleared.
        numEdit.setText("1");
        typeText.setText("未分类");

        // With no network the categories are never requested, popupView stays null, and the
        // selector cannot open.
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.selectRt:
                // Closing calls dismiss, whose listener also resets popupShowing; opening sets the
                // up arrow first, and showPopup turns it back down if there is nothing to show.
                if (popupShowing) {
                    selectImg.setImageResource(R.drawable.group_certain_select_arrow_down);
                    popupWindow.dismiss();
                } else {
                    selectImg.setImageResource(R.drawable.group_certain_select_arrow_top);
                    showPopup();
                }
                break;
            case R.id.saveBtn:
                // Checks run in order: an empty count or category label stops first; next, a
                // non-empty phone that isMobileNO rejects is cleared. An empty phone passes.
                if (("".equals(numEdit.getText().toString())) || ("".equals(typeText.getText().toString()))) {
                    toastMessageCenter(this, "请先将信息填写完整");
                } else if (!("".equals(mobileEdit.getText().toString())) && !(isMobileNO(mobileEdit.getText().toString()))) {
                    toastMessageCenter(this, "请输入正确的手机号码");
                    mobileEdit.setText("");
                } else {
                    donateInfo = new DonateInfo();
                    donateInfo.isbn = getIntent().getStringExtra("isbn");
                    donateInfo.moblie = mobileEdit.getText().toString();
                    donateInfo.number = numEdit.getText().toString();
                    donateInfo.read_group_id = getIntent().getStringExtra("groupId");
                    // cateId is still its initial value here unless a category was picked.
                    donateInfo.cate_id = cateId;

                    // The phone is stored before the network check, so it is prefilled next time
                    // even if this save never runs.
                    MyApplication.userSharePre.edit().putString("donateId", mobileEdit.getText().toString()).commit();
                    if (isNetworkConnected(this)) {
                        cachedThreadPool.execute(saveTask);
                    } else {
                        toastMessageNoNet(this);
                    }
                }
                break;
        }
    }

    @SuppressLint("InflateParams")
    final View createPopupView() {
        // Inflated without a parent because it becomes a PopupWindow's content.
        View popupView = getLayoutInflater().inflate(
                R.layout.dialog_group_certain_type, null);
        typeGrid = (GridView) popupView.findViewById(R.id.typeGt);
        popupBackground = popupView.findViewById(R.id.popupView);
        // An alpha of 128 out of 255 makes the area around the grid about half transparent.
        popupBackground.getBackground().setAlpha(128);

        // The adapter is given categoryList itself, and CategoryItemClickListener looks positions
        // up in that same list.
        categoryAdapter = new CategoryAdapter(this, categoryList, "addBook");
        typeGrid.setAdapter(categoryAdapter);

        popupBackground.setOnClickListener(new PopupViewClickListener(this));

        typeGrid.setOnItemClickListener(new CategoryItemClickListener(this));

        return popupView;
    }

    public void showPopup() {
        // popupView is null until the categories arrive, so here the tap only resets the arrow
        // that onClick set.
        if (popupView == null) {
            selectImg.setImageResource(R.drawable.group_certain_select_arrow_down);
            return;
        }
        // A new focusable window is made on every open; focus lets it receive key events such as
        // back.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Giving it a background lets outside touches dismiss the focusable popup on older Android
        // versions, which then runs PopupDismissListener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        popupWindow.showAsDropDown(contentLayout, 0, 0);
        popupShowing = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);

        // initData writes into the views, so initViews must run first.
        initViews();
        initData();
    }
}

/**
 * Sends donateInfo (donate.add); the result ("success", null on failure) goes to the handler as 101.
 */
class SaveBookTask implements Runnable {

    private AddBookActivity activity;

    SaveBookTask(AddBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stays null when the call throws, which the handler reports as an error.
        String result = null;
        try {
            result = DonateDao.addDonate(activity.donateInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted in every case, so the screen always gets a reply to the save.
        activity.handler.obtainMessage(101, result).sendToTarget();
    }
}

/**
 * Loads the group's categories (groupId extra) as CategoryInfo; the list (null on failure) goes to
 * the handler as 100.
 */
class LoadCategoryTask implements Runnable {

    private AddBookActivity activity;

    LoadCategoryTask(AddBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<CategoryInfo> categories = null;
        try {
            GroupCategoryInfo query = new GroupCategoryInfo();
            query.read_group_id = activity.getIntent().getStringExtra("groupId");
            List<GroupCategoryInfo> list = GroupCategoryDao.listCategories(query);
            // A null list from the DAO leaves categories null, just as an exception does, so the
            // handler shows an error.
            if (list != null) {
                categories = new ArrayList<>();
                for (GroupCategoryInfo category : list) {
                    // Each GroupCategoryInfo becomes a CategoryInfo with the same id and name, in
                    // the order the DAO returned them.
                    categories.add(new CategoryInfo(category.id, category.category_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.handler.obtainMessage(100, categories).sendToTarget();
    }
}

/**
 * 100: the categories fill the popup. 101: saved, the caller is told to refresh and the form closes.
 */
class AddBookHandler extends Handler {

    private AddBookActivity activity;

    AddBookHandler(AddBookActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This check runs before the switch, so a failed load or a failed save only shows the
        // error toast, and the form stays open.
        if (msg.obj == null) {
            activity.toastMessageError(activity);
            return;
        }
        switch (msg.what) {
            case 100:
                // Added to the existing list rather than replacing it, because the adapter created
                // next takes this list.
                activity.categoryList.addAll((List<CategoryInfo>) msg.obj);
                // Building the popup view only after the data arrive is what later lets showPopup
                // open it.
                activity.popupView = activity.createPopupView();
                break;
            case 101:
                activity.toastMessageCenter(activity, "添加成功");
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                // Result code 100 with isRefresh true; it is set before finish so the caller
                // receives it.
                activity.setResult(100, intent);
                activity.finish();
                break;
        }
    }
}

/**
 * A tap on the dimmed area below the categories closes the popup.
 */
class PopupViewClickListener implements View.OnClickListener {

    private AddBookActivity activity;

    PopupViewClickListener(AddBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismissing runs PopupDismissListener, which resets popupShowing and the arrow.
        activity.popupWindow.dismiss();
    }
}

/**
 * Picks the tapped category for the donation and closes the popup.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    private AddBookActivity activity;

    CategoryItemClickListener(AddBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is taken as an index into categoryList, the list the adapter was built on.
        activity.selectedCategory = activity.categoryList.get(position);
        // cateId now carries the chosen category into DonateInfo on save; the label shows its
        // name.
        activity.cateId = activity.selectedCategory.id;
        activity.cateName = activity.selectedCategory.category_name;
        activity.typeText.setText(activity.cateName);
        activity.popupWindow.dismiss();
    }
}

/**
 * The popup is gone: the arrow points down again.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    private AddBookActivity activity;

    PopupDismissListener(AddBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Runs on any dismissal of the window, so popupShowing stays in step with what is on
        // screen.
        activity.popupShowing = false;
        activity.selectImg.setImageResource(R.drawable.group_certain_select_arrow_down);
    }
}
