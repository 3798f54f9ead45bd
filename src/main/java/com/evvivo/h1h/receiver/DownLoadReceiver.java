/*
 * Opens the system package installer on the file a finished DownloadManager download produced; a
 * download with no file Uri is ignored.
 */
package com.evvivo.h1h.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 新版本apk下载完成后打开安装界面
 */
public class DownLoadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback when the extra is absent, and then no download matches it.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null when the download failed.
        Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (apkUri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a receiver's Context; the read grant
            // lets the installer open the content Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
