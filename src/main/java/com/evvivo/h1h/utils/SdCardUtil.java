/*
 * Reports whether external storage is mounted, by its state equalling MEDIA_MOUNTED.
 */
package com.evvivo.h1h.utils;

import android.os.Environment;

/**
 * 存储卡工具
 */
public class SdCardUtil {

    /**
     * 是否有可用的存储卡
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
