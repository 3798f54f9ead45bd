/*
 * A lazily created singleton that starts the system crop activity and turns a picked image's Uri
 * into a file path. getPath picks a strategy by the Uri's kind and, for media rows, asks the
 * content resolver through queryData for the DATA column.
 */
package com.evvivo.h1h.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.evvivo.h1h.base.MyApplication;

/**
 * 图片裁剪与路径解析
 */
public class ImageChooserUtil {
    private static ImageChooserUtil instance;

    public static synchronized ImageChooserUtil getInstance() {
        if (instance == null) {
            instance = new ImageChooserUtil();
        }
        return instance;
    }

    /**
     * Starts the system crop for a 300x300 square; the bitmap comes back in the "data" extra of
     * the result for MyApplication.INTENT_CROP.
     */
    public void crop(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data asks for the cropped bitmap inside the result intent rather than in a file.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, MyApplication.INTENT_CROP);
    }

    /**
     * The file path of a picked image: a document Uri (KitKat and later), a content Uri or a file
     * Uri. Null when it cannot be resolved.
     */
    public String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is split on colons; split[1], the text after the first one, is read as
            // a path below external storage or as a media row id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The media row id is matched against _ID in the external images table; other
                // document authorities fall through to null.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the DATA column is requested; a null cursor or an empty result gives null, and the
        // finally closes the cursor whether or not a row was found.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
