/*
 * Shows the form for creating a book list, or, when the type extra is not create, for editing the
 * list described by the intent extras. The icon is picked and cropped through onActivityResult;
 * BookListLoadTask3 then uploads it on the thread pool and stores the returned address in avatar.
 * The place comes back from LocationSearchActivity under request code 100. Confirming copies the
 * form into a BookListInfo, and BookListSubmitTask saves it. BookListHandler3 then broadcasts a
 * refresh and opens or closes screens.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BookListDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.utils.ImageChooserUtil;
import com.evvivo.h1h.utils.SdCardUtil;

import java.io.File;

public class BookListCreateActivity extends MyActivity {

    //标题栏控件
    private ImageView backBtn;
    private TextView titleText;

    //图标
    private RelativeLayout iconLayout;
    private ImageView iconImage;//图标

    //名称
    private EditText nameEdit;//名称编辑框

    //公告
    private EditText noticeEdit;
    /**
     * Shows 90 minus the introduction length; NoticeTextWatcher keeps it up to date, and
     * fillFields sets it once.
     */
    TextView remainText;//剩余字数

    //地址
    private RelativeLayout locationLayout;
    private TextView locationText;//地址

    //确定按钮
    private Button confirmButton;

    //基本信息
    String iconPath;//图标路径
    /**
     * Changed only by a successful upload in BookListLoadTask3; otherwise this initial value is
     * sent on save.
     */
    String avatar = "0";
    BookListInfo bookListInfo;
    /**
     * These four place fields come from the intent when editing or from LocationSearchActivity's
     * result; they are copied into bookListInfo on confirm and stay null when creating without
     * picking a place.
     */
    private String poiName;
    private String latitude;
    private String longitude;
    private String city;

    Runnable loadTask = new BookListLoadTask3(this);
    Runnable submitTask = new BookListSubmitTask(this);
    /**
     * The no-argument Handler binds to the main thread's looper, where the activity is built, so
     * task results are handled on the UI thread.
     */
    Handler handler = new BookListHandler3(this);
    //初始化视图控件
    private void initViews(){
        backBtn = (ImageView)findViewById(R.id.back);
        titleText = (TextView)findViewById(R.id.titleTx);
        iconLayout = (RelativeLayout)findViewById(R.id.iconRt);
        iconImage = (ImageView)findViewById(R.id.iconImg);
        nameEdit = (EditText)findViewById(R.id.nameEv);

        noticeEdit = (EditText)findViewById(R.id.noticeEt);
        remainText = (TextView)findViewById(R.id.remainTx);

        locationLayout = (RelativeLayout)findViewById(R.id.locationRt);
        locationText = (TextView)findViewById(R.id.locationTx);

        confirmButton = (Button)findViewById(R.id.confirmBtn);

        backBtn.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        noticeEdit.addTextChangedListener(new NoticeTextWatcher(this));
    }

    //填充控件数据
    private void fillFields(){
        // Any type other than create, including a missing extra, is treated as editing.
        String type = getIntent().getStringExtra("type");//获取类型
        if("create".equals(type)){//创建类型
            titleText.setText("创建书单");
        }else{//编辑类型
            titleText.setText("编辑书单");

            // The existing icon is only displayed; avatar keeps its initial value unless a new
            // icon is uploaded.
            imageLoader01.displayImage(getIntent().getStringExtra("avatar"), iconImage, displayImageOptionsBookList);
            nameEdit.setText(getIntent().getStringExtra("title"));
            noticeEdit.setText(getIntent().getStringExtra("brief"));
            // An empty brief leaves remainText as the layout set it; a 30-character brief shows
            // 60.
            if(!"".equals(getIntent().getStringExtra("brief"))) {
                remainText.setText((90
                        - Integer.valueOf(getIntent().getStringExtra("brief").length())) + "");
            }
            city = getIntent().getStringExtra("city");
            poiName = getIntent().getStringExtra("poi_name");
            // The place line reads city | poi_name, so city A and poi B show as "A | B"; it is
            // written only when a city is present.
            if(!"".equals(city)){
                locationText.setText(city + " | " + poiName);
            }
            latitude = getIntent().getStringExtra("latitude");
            longitude = getIntent().getStringExtra("longitude");
        }
    }

    /**
     * Called after a cropped image is shown; it starts the icon upload only when online.
     */
    private void sendRequest() {

        if (isNetworkConnected(this)){
            cachedThreadPool.execute(loadTask);
        }else{
            toastMessageNoNet(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booklist_create);

        initViews();
        fillFields();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.confirmBtn:
                // Only the name is required; the introduction and place may be empty or null.
                if(!("".equals(nameEdit.getText().toString()))){//不等于空
                    bookListInfo = new BookListInfo();
                    if("create".equals(getIntent().getStringExtra("type"))){
                        // A new list goes out with id "0"; otherwise the id extra of the list
                        // being edited is used.
                        bookListInfo.id = "0";
                    }else{
                        bookListInfo.id = getIntent().getStringExtra("id");
                    }
                    bookListInfo.title = nameEdit.getText().toString();
                    bookListInfo.brief = noticeEdit.getText().toString();
                    // avatar holds whatever the last finished upload set at the moment of the tap.
                    bookListInfo.avatar = avatar;
                    bookListInfo.city = city;
                    bookListInfo.poi_name = poiName;
                    bookListInfo.latitude = latitude;
                    bookListInfo.longitude = longitude;
                    if (isNetworkConnected(this)){
                        cachedThreadPool.execute(submitTask);
                    }else{
                        toastMessageNoNet(this);
                    }
                }else{
                    toastMessageCenter(this,"请输入书单名称");
                }
                break;
            case R.id.iconRt:
                changeIcon(BookListCreateActivity.this);
                break;

            case R.id.locationRt://地址
                Intent intent01 = new Intent(BookListCreateActivity.this,LocationSearchActivity.class);
                intent01.putExtra("type","bookList");
                // Request code 100 routes the picked place to the matching branch of
                // onActivityResult.
                startActivityForResult(intent01,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result skips every branch, so no step of the image or place flow runs.
        if (resultCode != RESULT_CANCELED) {// 是否选择，没选择就不会继续
            switch (requestCode) {
                case 1:
                    //拍照
                    if (SdCardUtil.hasSdCard()) {
                        Log.e("thePath", Environment.getExternalStorageDirectory() + "/faceImage.jpg");
                        ImageChooserUtil.getInstance().crop(this, Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "faceImage.jpg")));
                    } else {
                        Toast.makeText(BookListCreateActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();

                    }
                    break;
                case 2:
                    //结果
                    if (data != null) {
                        getImageToView(data, iconImage);
                        sendRequest();
                    }
                    break;
                case 3:
                    //相册
                    Uri uri = data.getData();
                    Log.d("tag", "uri=" + uri);
                    ImageChooserUtil.getInstance().crop(this, uri);
                    break;
                case 4:
                    Uri uri1;
                    uri1 = data.getData();
                    Log.d("tag", "uri=" + uri1);
                    String thePath = ImageChooserUtil.getInstance().getPath(this, uri1);
                    Log.e("thePath", thePath);

                    ImageChooserUtil.getInstance().crop(this, Uri.fromFile(new File(thePath)));
                    break;
                case 100:
                    // The place replaces both the shown text and the fields that confirm copies.
                    city = data.getStringExtra("city");
                    poiName = data.getStringExtra("poi_name");
                    locationText.setText(city+" | " + poiName);
                    latitude = data.getStringExtra("latitude");
                    longitude = data.getStringExtra("longitude");
                    break;
            }
        }
        // Called after the branches, for any result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/**
 * Uploads the cropped icon (IMAGE_SAVE_PATH); its address becomes iconPath and the avatar sent
 * (iconPath null on failure).
 */
class BookListLoadTask3 implements Runnable {

    private BookListCreateActivity activity;

    BookListLoadTask3(BookListCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first so that a path from an earlier upload cannot make a failed one look
        // successful to the handler.
        activity.iconPath = null;
        try {
            activity.iconPath = UserDao.uploadImage(MyActivity.IMAGE_SAVE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure avatar keeps its previous value.
        if (activity.iconPath != null) {
            activity.avatar = activity.iconPath;
        }
        // Message 100 carries no data; the handler reads iconPath instead.
        activity.handler.sendEmptyMessage(100);
    }
}

/**
 * Saves the list (booklist.edit); the reply is its id.
 */
class BookListSubmitTask implements Runnable {

    private BookListCreateActivity activity;

    BookListSubmitTask(BookListCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String id = null;
        try {
            // id stays null on an exception or when the DAO returns none, and the handler then
            // shows the error.
            id = BookListDao.editBookList(activity.bookListInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.handler.obtainMessage(102, id).sendToTarget();
    }
}

/**
 * 100: the icon upload failed (server message). 102: saved: a new list opens, an edited one
 * closes this screen; my lists are told to refresh. Or the server's message.
 */
class BookListHandler3 extends Handler {

    private BookListCreateActivity activity;

    BookListHandler3(BookListCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A successful upload shows nothing more, since the image is already on screen.
        if (msg.what == 100) {
            if (activity.iconPath == null) {
                activity.toastMessageError(activity);
            }
        } else if (msg.obj == null) {
            activity.toastMessageError(activity);
        } else {
            // The refresh broadcast goes out for both create and edit, before the screen changes.
            activity.sendBroadcast(new Intent("action.refreshMyBookList"));
            if ("create".equals(activity.getIntent().getStringExtra("type"))) {
                activity.toastMessage(activity, "创建成功");
                Intent intent = new Intent(activity, DetailBookListActivity.class);
                // The id the save returned opens the new list's detail page.
                intent.putExtra("id", (String) msg.obj);
                activity.startActivity(intent);
            } else {
                activity.toastMessage(activity, "保存成功");
            }
            // Both branches close the form; for create this happens after the detail page has been
            // started.
            activity.finish();
        }
    }
}

/**
 * 剩余字数 of the 90-character introduction.
 */
class NoticeTextWatcher implements TextWatcher {

    private BookListCreateActivity activity;

    NoticeTextWatcher(BookListCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed after every change, so 12 characters show 78.
        activity.remainText.setText((90 - s.length()) + "");
    }
}
