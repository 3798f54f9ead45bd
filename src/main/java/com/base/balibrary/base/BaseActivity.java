/*
 * Base screen that lazily sets up process-wide shared state the first time any screen is created:
 * the application reference, the cached app version, a cached thread pool and a list of registered
 * activities. Subclasses navigate through the strActivity overloads, which start the target, apply
 * a forward or back animation pair through setGo and optionally finish the current screen. A
 * single static toast is reused for all messages, and exitServer finishes every registered
 * activity before ending the process. The empty click, refresh and load-more handlers are hooks
 * for subclasses to override.
 */
package com.base.balibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.base.balibrary.R;
import com.base.balibrary.view.custom.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, PullDownView.OnPullDownListener {
    /**
     * Filled only through addActivity and created in onCreate, so registration must come after
     * super.onCreate has run.
     */
    protected static List<Activity> activityList = null;
    public static ExecutorService cachedThreadPool = null;
    public static BaseApplication mApplication = null;
    /**
     * One Toast is shared by every screen, so a new message replaces the visible text instead of
     * queuing another popup.
     */
    private static Toast toast = null;
    protected PackageInfo packageInfo = null;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplication == null) {
            mApplication = (BaseApplication) getApplication();
        }
        // The version is read only while the application fields still hold their defaults, so the
        // package manager is queried once per process; versionCode is narrowed to short.
        if (mApplication.currVerCode == 0 && mApplication.currVerName == null) {
            try {
                this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ne) {
                ne.printStackTrace();
            }
            mApplication.currVerCode = (short) this.packageInfo.versionCode;
            mApplication.currVerName = this.packageInfo.versionName;
        }
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
    }

    public void setGo(boolean isback) {
        int zoomin = R.anim.zoomin;
        int zoomout = R.anim.zoomout;
        int backin = R.anim.backin;
        int backout = R.anim.backout;
        // Forward navigation uses the zoom pair and backward navigation the back pair; callers
        // invoke this right after starting or finishing, so it applies to that transition.
        if (!isback) {
            overridePendingTransition(zoomin, zoomout);
        } else {
            overridePendingTransition(backin, backout);
        }
    }

    public void strActivity(Context mContext, Class<?> mClass) {
        strActivity(mContext, mClass, false, false);
    }

    public void strActivity(Context mContext, Class<?> mClass, Boolean isfinish, Boolean isback) {
        Intent intent = new Intent(mContext, mClass);
        mContext.startActivity(intent);
        setGo(isback);
        if (isfinish.booleanValue()) {
            finish();
        }
    }

    public void strActivity(Context mContext, Class<?> mClass, Boolean isfinish, Boolean isback, String flg) {
        strActivity(mContext, mClass, isfinish, isback, flg, "", "");
    }

    /**
     * The flg extra is always set, even when flg is null; the second extra is added only for a
     * non-empty key, so the five-argument overload, which passes empty strings, sends flg alone.
     */
    public void strActivity(Context mContext, Class<?> mClass, Boolean isfinish, Boolean isback, String flg, String key, String value) {
        Intent intent = new Intent(mContext, mClass);
        intent.putExtra("flg", flg);
        if (!key.equals("")) {
            intent.putExtra(key, value);
        }
        mContext.startActivity(intent);
        setGo(isback);
        if (isfinish.booleanValue()) {
            finish();
        }
    }

    protected void showToast(Context mContext, String content) {
        showToastWithDuration(mContext, content, 0);
    }

    protected void showToastWithDuration(Context mContext, String content, int duration) {
        if (toast == null) {
            // Uses the application context because the cached toast outlives the activity that
            // first creates it; a duration of 0 equals Toast.LENGTH_SHORT.
            toast = Toast.makeText(mContext.getApplicationContext(), content, duration);
        } else {
            toast.setText(content);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exitServer() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        finish();
        // Ends the whole process after the activities are finished, so nothing after this call
        // runs.
        System.exit(0);
    }

    public void finishActivity() {
        setGo(true);
        finish();
    }

    public void toastMessageNoNet(Context mContext) {
        showToast(mContext, "请检查网络连接");
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns the availability of the active network without a toast; only a missing
            // network info or a missing context falls through to the no-network message and false.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        toastMessageNoNet(context);
        return false;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // A first back press (repeat count 0) finishes with the back animation and reports the key
        // as handled; held-key repeats and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            setGo(true);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
