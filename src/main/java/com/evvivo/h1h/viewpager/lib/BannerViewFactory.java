/*
 * Builds a banner ImageView from one of two layouts chosen by type, then starts loading the image
 * link into it with a placeholder drawable.
 */
package com.evvivo.h1h.viewpager.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.utils.ImageLoader;

public class BannerViewFactory {

    public static ImageView createBanner(Context context, String bannerUrl, String type) {

        ImageView imageView = null;
        // Only "shouye" and "gallery" select a layout; any other type leaves imageView null, which
        // is still passed to the loader and returned.
        if ("shouye".equals(type)) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner_shouye, null);
        } else if ("gallery".equals(type)) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner_gallery, null);
        }

        ImageLoader.loadImageWithPlaceholder(context, bannerUrl, imageView, R.drawable.load_image);

        return imageView;
    }
}
