package com.evvivo.h1h.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan activity after a period of inactivity; each onActivity() starts the period
 * again.
 * 扫描界面一段时间无操作后自动关闭
 */
public final class ScanFeedbackManager {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityFinisher finisher;

    public ScanFeedbackManager(Activity activity) {
        this.finisher = new ActivityFinisher(activity);
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
