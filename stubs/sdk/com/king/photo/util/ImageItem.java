// Stand-in for the com.king.photo album-picker helpers: one picked picture, by its file path, with the
// bitmap kept in memory when the app has one (e.g. a camera shot). Serializable without the bitmap.
package com.king.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String imagePath;
	private transient Bitmap bitmap;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}
}
