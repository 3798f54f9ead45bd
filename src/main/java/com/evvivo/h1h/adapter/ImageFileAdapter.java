/*
 * Flattens every album folder into one list at construction and shows the images as cropped cells
 * loaded asynchronously from file paths. Clicking a cell toggles it in the shared
 * Bimp.tempSelectBitmap, matched by path, with at most four entries added here. Picked cells are
 * drawn at half opacity, and each change redraws the whole grid.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.king.photo.util.AlbumHelper;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：手机里的图片按文件夹排列，点一张选中（最多4张，放入 Bimp.tempSelectBitmap），再点取消
 */
public class ImageFileAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> images = new ArrayList<ImageItem>();
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;

	public ImageFileAdapter(Context context) {
		this.context = context;
		// Folder order follows the map's iteration order.
		for (List<ImageItem> folder : AlbumHelper.getFolders(context).values()) {
			images.addAll(folder);
		}
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image).cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageLoader01.displayImage("file://" + images.get(position).imagePath, imageView, displayImageOptions);
		// 选中的图片半透明
		imageView.setAlpha(selected(images.get(position)) == null ? 1f : 0.5f);
		// Set again on every bind because recycled views move to new positions.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageItem picked = selected(images.get(position));
				if (picked != null) {
					Bimp.tempSelectBitmap.remove(picked);
				} else if (Bimp.tempSelectBitmap.size() < 4) {
					Bimp.tempSelectBitmap.add(images.get(position));
				}
				notifyDataSetChanged();
			}
		});
		return imageView;
	}

	/**
	 * The picked item with the same file, or null.
	 */
	private ImageItem selected(ImageItem image) {
		// Compares by path, so a different ImageItem instance for the same file counts as picked.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			if (image.imagePath.equals(item.imagePath)) {
				return item;
			}
		}
		return null;
	}
}
