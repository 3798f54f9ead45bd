/*
 * Base activity holding shared helpers for pages: toasts, input checks, list height measurement,
 * location, photo capture and cropping, version lookup, chat contact caching and permission
 * checks. Static fields carry app-wide state between pages. onCreate sets the image directories
 * that the photo helpers write to, so those helpers depend on some instance having run onCreate.
 * The photo flow runs in steps. A changeIcon dialog starts the camera or gallery, and each step's
 * result arrives in onActivityResult under its request code. There it can be passed to the
 * matching deal or crop method.
 */
package com.evvivo.h1h.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.base.balibrary.base.BaseActivity;
import com.evvivo.h1h.R;
import com.evvivo.h1h.dao.BaseDao;
import com.evvivo.h1h.dao.ChatUserInfoDao;
import com.evvivo.h1h.dao.SystemMessageDao;
import com.evvivo.h1h.model.ChatUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * 应用内所有页面的基类：提示、校验、定位、选图裁剪、版本、聊天用户缓存等公用方法
 */
public class MyActivity extends BaseActivity {
    /**
     * Broadcast action strings shared between pages, so sender and receiver use the same value.
     */
    public static final String broadcastGroupBorrowNext = "action.groupBorrowNext";
    public static final String broadcastGroupDriftBook = "action.groupDriftBook";
    public static final String broadcastGroupReleaseBack = "action.groupReleaseBack";
    public static final String broadcastGroupReleaseNext = "action.groupReleaseNext";

    public static ChatUserInfoDao chatDao;      //聊天用户
    public static SystemMessageDao messageDao;  //系统消息
    public static boolean isCarBackGone;        //购物车由底部标签打开时隐藏返回
    public static boolean isFollow;             //当前书社是否已关注
    public static int isRefreshGroup;           //书社页刷新计数
    /**
     * Time of the last first back press. It is static so the two-second window spans activity
     * instances.
     */
    private static long exitTime;

    /** 裁剪后的图片目录与文件，二维码截图目录 */
    public static String IMAGE_SAVE_DIR, IMAGE_SAVE_PATH, IMAGE_DIR;
    /**
     * Set by the two-argument changeIcon just before the camera starts, and read back when
     * handling that result.
     */
    public String mPath;                        //拍照保存路径

    public Intent intent;
    public IntentFilter intentFilter = new IntentFilter();
    public String shareTitle, shareText, shareUrl, shareImg;
    public String updateVersion, updateTime;
    public String helpUrl = "https://api.readhub.example/help.html";
    public String qrCodeUrl = "/drift/qr/image?qr=";
    public String permissionInfo = "";

    public LocationClient mLocClient;
    /**
     * One listener shared by startLocation and initLocation. A null fix is dropped; otherwise
     * coordinates, city and address go to locationSharePre through a synchronous commit.
     */
    public BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) return;
            MyApplication.locationSharePre.edit()
                    .putString("latitude", String.valueOf(location.getLatitude()))
                    .putString("longitude", String.valueOf(location.getLongitude()))
                    .putString("city", location.getCity())
                    .putString("address", location.getAddrStr()).commit();
        }
    };

    public ImageLoader imageLoader01 = ImageLoader.getInstance();
    /**
     * Uses the same placeholder for loading, empty URI and failure, and caches images in memory
     * and on disk.
     */
    public DisplayImageOptions displayImageOptionsBookList = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_booklist_default).showImageForEmptyUri(R.drawable.icon_booklist_default)
            .showImageOnFail(R.drawable.icon_booklist_default).cacheInMemory(true).cacheOnDisk(true).build();
    public DisplayImageOptions displayImageOptionsIcon = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnFail(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the internal cache when the external files directory is unavailable, for
        // example when storage is not mounted.
        File root = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getCacheDir();
        // These static paths are rewritten with the same values by each activity's onCreate, and
        // stay null before the first one runs.
        IMAGE_SAVE_DIR = root + "/image";
        IMAGE_SAVE_PATH = IMAGE_SAVE_DIR + "/image_save.jpg";
        IMAGE_DIR = root + "/qrcode";
    }

    /** support-v4 r7 takes every <fragment> tag for a support Fragment; a framework Fragment
     *  (CycleViewPager) is left to Activity's own factory, as later support libraries do */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            // Reads the class attribute first, then android:name, the two ways a fragment tag
            // names its class.
            String fname = attrs.getAttributeValue(null, "class");
            if (fname == null) fname = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            try {
                // initialize=false loads the class only to test its type, without running its
                // static initializers.
                if (android.app.Fragment.class.isAssignableFrom(Class.forName(fname, false, getClassLoader()))) return null;
            } catch (ClassNotFoundException e) {
                // support-v4 reports it
            }
        }
        return super.onCreateView(name, context, attrs);
    }

    /************************************** 提示 **************************************/
    public void toastMessageError(Context context) {
        Toast.makeText(context, BaseDao.strError, Toast.LENGTH_SHORT).show();
    }

    public void toastMessageCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void toastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 再按一次退出程序 */
    public static void exitBy2Click(Activity activity) {
        // exitTime starts at 0, so the first press always shows the toast. For example, presses at
        // 10000 and 11500 ms are 1500 apart, so the second finishes every activity in activityList
        // and then this one. A press more than 2000 ms after the last toast restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            if (activityList != null) {
                for (Activity a : activityList) {
                    a.finish();
                }
            }
            activity.finish();
        }
    }

    /************************************** 校验 **************************************/
    /** 手机号：1开头的11位数字 */
    public boolean isMobileNO(String mobile) {
        // The second digit must be 3 to 9, followed by nine more digits: 13800000000 passes and
        // 12800000000 fails. Null gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 姓名：全部为汉字 */
    public boolean checkNameChese(String name) {
        // Covers the CJK range U+4E00 to U+9FA5. The + rejects an empty string, and a space or
        // middle dot also fails.
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+$");
    }

    /** 结束下拉/上拉刷新（在本次刷新回调之后执行） */
    public static void completeRefreshLater(final PullToRefreshBase<?> view) {
        // View.post runs the completion on the UI thread after the current message, so this can
        // also be called from a background callback.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.onRefreshComplete();
            }
        });
    }

    /************************************** 列表高度 **************************************/
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is an UNSPECIFIED spec in both directions, so each freshly built row
            // reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
        // An empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Counts group rows plus the child rows of expanded groups only. For example, two groups with
     * the first expanded to three children give five rows and four divider gaps.
     */
    public static void setExListViewHeightBasedOnChildren(ExpandableListView listView) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) return;
        int totalHeight = 0, count = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            group.measure(0, 0);
            totalHeight += group.getMeasuredHeight();
            count++;
            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    // The third argument marks the final child of the group.
                    View child = adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, listView);
                    child.measure(0, 0);
                    totalHeight += child.getMeasuredHeight();
                    count++;
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }

    /************************************** 定位 **************************************/
    /** 通过MyApplication的定位服务定位，结果写入locationSharePre */
    public void startLocation() {
        // Uses the app-wide location service with its default options. stopLocation must later
        // unregister this same listener instance.
        MyApplication app = (MyApplication) getApplication();
        app.locationService.registerListener(locationListener);
        app.locationService.setLocationOption(app.locationService.getDefaultLocationClientOption());
        app.locationService.start();
    }

    public void stopLocation() {
        MyApplication app = (MyApplication) getApplication();
        app.locationService.unregisterListener(locationListener);
        app.locationService.stop();
    }

    /** 页面自己的定位客户端，页面关闭时调用mLocClient.stop() */
    public void initLocation() {
        // A separate client owned by this page, using the service's default options. It keeps
        // running until stopped.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListener);
        mLocClient.setLocOption(((MyApplication) getApplication()).locationService.getDefaultLocationClientOption());
        mLocClient.start();
    }

    /************************************** 选图 **************************************/
    /** 拍照(请求码1，存为存储根目录faceImage.jpg)或相册(4.4以下请求码3，以上4)，之后裁剪(请求码2) */
    public void changeIcon(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("设置图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the camera, and any other index is the album.
                        if (which == 0) {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                    new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")));
                            activity.startActivityForResult(camera, 1);
                        } else {
                            Intent album = new Intent(Intent.ACTION_GET_CONTENT);
                            album.setType("image/*");
                            activity.startActivityForResult(album, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                                    ? MyApplication.KITKAT_LESS : MyApplication.KITKAT_ABOVE);
                        }
                    }
                }).show();
    }

    /** 拍照(请求码3，存到mPath)或相册(请求码4)；cancelable：点选项外可关闭 */
    public void changeIcon(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle("设置图片").setCancelable(cancelable)
                .setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The directory must exist before the camera app writes into it. A
                            // timestamped name gives each shot its own file.
                            new File(IMAGE_SAVE_DIR).mkdirs();
                            mPath = IMAGE_SAVE_DIR + "/" + System.currentTimeMillis() + ".jpg";
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
                            activity.startActivityForResult(camera, 3);
                        } else if (which == 1) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
                        }
                    }
                }).show();
    }

    /** 裁剪，结果以data返回(请求码2) */
    public void startPhotoZoom(Uri uri) {
        Intent crop = cropIntent(uri);
        crop.putExtra("outputX", 300);
        crop.putExtra("outputY", 300);
        // return-data puts the cropped bitmap in the result extras, which getImageToView reads
        // under "data".
        crop.putExtra("return-data", true);
        startActivityForResult(crop, MyApplication.INTENT_CROP);
    }

    /** 显示裁剪结果并存到IMAGE_SAVE_PATH */
    public void getImageToView(Intent data, ImageView imageView) {
        Bundle extras = data.getExtras();
        // A result without extras leaves the image view and the saved file unchanged.
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            imageView.setImageBitmap(photo);
            saveImage(photo);
        }
    }

    /** 拍照后裁剪到IMAGE_SAVE_PATH(请求码5) */
    public void dealTakePhotoThenZoom() {
        // Needs mPath from the camera branch of the two-argument changeIcon in this same instance.
        cropToSavePath(Uri.fromFile(new File(mPath)));
    }

    /** 选图后裁剪到IMAGE_SAVE_PATH(请求码5) */
    public void dealChoosePhotoThenZoom(Intent data) {
        cropToSavePath(data.getData());
    }

    /** 显示裁剪好的IMAGE_SAVE_PATH */
    public void dealZoomPhoto(ImageView imageView) {
        // decodeFile returns null for a missing or unreadable file, which clears the image view.
        imageView.setImageBitmap(BitmapFactory.decodeFile(IMAGE_SAVE_PATH));
    }

    /** 不裁剪：显示拍的照片并存到IMAGE_SAVE_PATH */
    public void dealTakePhotoWithoutZoom(ImageView imageView) {
        showAndSave(BitmapFactory.decodeFile(mPath), imageView);
    }

    /** 不裁剪：显示选的图片并存到IMAGE_SAVE_PATH */
    public void dealChoosePhotoWithoutZoom(Intent data, ImageView imageView) {
        Bitmap bitmap = null;
        try {
            // Any failure to open or decode leaves bitmap null, and showAndSave then does nothing.
            InputStream in = getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showAndSave(bitmap, imageView);
    }

    private void showAndSave(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            saveImage(bitmap);
        }
    }

    private Intent cropIntent(Uri uri) {
        // Shared by both crop paths. The aspect extras force a square selection.
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        crop.putExtra("crop", "true");
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        return crop;
    }

    private void cropToSavePath(Uri uri) {
        // Creates the directory so the crop activity can write the output file.
        new File(IMAGE_SAVE_DIR).mkdirs();
        Intent crop = cropIntent(uri);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_SAVE_PATH)));
        // With return-data false, the result comes as the file at IMAGE_SAVE_PATH, which
        // dealZoomPhoto reads later.
        crop.putExtra("return-data", false);
        startActivityForResult(crop, 5);
    }

    private void saveImage(Bitmap bitmap) {
        new File(IMAGE_SAVE_DIR).mkdirs();
        try {
            // Overwrites the single save file at JPEG quality 90. Errors are only printed, not
            // reported to the caller.
            FileOutputStream out = new FileOutputStream(IMAGE_SAVE_PATH);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************** 其他 **************************************/
    public PackageInfo getAppVersion() {
        try {
            // Flag 0 requests only basic package data. Returns null only if the lookup fails, so
            // callers should check for null.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 保存聊天对象(用户id、昵称、头像)供融云取用户信息；startChat为true时打开单聊 */
    public void saveUserInfoToDataBase(Context context, String userId, String nickname, String avatar, boolean startChat) {
        // Upserts by user id: the first match is updated, otherwise a new row is inserted. chatDao
        // must be assigned before this runs.
        List<ChatUserInfo> users = chatDao.queryBuilder().where(ChatUserInfoDao.Properties.Uid.eq(userId)).list();
        if (users.size() > 0) {
            ChatUserInfo user = users.get(0);
            user.setNickname(nickname);
            user.setAvatar(avatar);
            chatDao.update(user);
        } else {
            chatDao.insert(new ChatUserInfo(userId, nickname, avatar));
        }
        if (startChat) {
            // Opens the one-to-one conversation titled with the nickname.
            RongIM.getInstance().startPrivateChat(context, userId, nickname);
        }
    }

    /** 未授予的权限加入列表；返回是否曾被拒绝 */
    public boolean addPermission(ArrayList<String> permissions, String permission) {
        // Granted permissions are neither added nor reported. For a missing one, the return is
        // true when the user denied it before without choosing not to be asked again.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
