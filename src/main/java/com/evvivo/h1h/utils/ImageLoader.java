/*
 * Thin wrappers over Glide.with(context) that load a URL into an ImageView, with or without a
 * placeholder, or into a view's background.
 */
package com.evvivo.h1h.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 网络图片加载（Glide）
 */
public class ImageLoader {

    /**
     * Shows placeholderResId while the image loads, and keeps it when the url is empty or fails.
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        // dontAnimate turns off the fade, so the placeholder swaps straight to the image.
        Glide.with(context).load(url).placeholder(placeholderResId).error(placeholderResId).dontAnimate().into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Sets the loaded image as the view's background.
     */
    public static void loadBackground(Context context, String url, final View view) {
        // asBitmap with a SimpleTarget hands the decoded Bitmap to the callback instead of an
        // ImageView, and it is wrapped as a drawable with the view's resources; nothing is set
        // when the load fails.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), resource));
            }
        });
    }
}
