// Stand-in for the com.king.photo album-picker helpers: the device's pictures (MediaStore) by folder,
// newest first, for the album screens.
package com.king.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumHelper {

	public static Map<String, List<ImageItem>> getFolders(Context context) {
		Map<String, List<ImageItem>> folders = new LinkedHashMap<String, List<ImageItem>>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return folders;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(0);
			String folder = cursor.getString(1);
			if (!folders.containsKey(folder)) {
				folders.put(folder, new ArrayList<ImageItem>());
			}
			folders.get(folder).add(item);
		}
		cursor.close();
		return folders;
	}
}
