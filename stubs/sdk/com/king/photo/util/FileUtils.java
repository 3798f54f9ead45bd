// Stand-in for the com.king.photo album-picker helpers: saves a picture as SDPATH + name + ".JPEG" on
// the external storage.
package com.king.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/photo/";

	public static void saveBitmap(Bitmap bitmap, String name) {
		new File(SDPATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(SDPATH + name + ".JPEG")) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("FileUtils", "saveBitmap", e);
		}
	}
}
