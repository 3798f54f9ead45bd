/*
 * Routes a dialog button click, a dialog cancel and a plain Runnable call to one action, finishing
 * the activity given at construction, so one object can serve as any of the three callbacks.
 */
package com.evvivo.h1h.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simply finishes the given activity
 * 仅仅结束当前activity
 */
public final class ActivityFinisher implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, Runnable {
    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        run();
    }

    /**
     * 对话框被取消时触发此方法
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }

}
