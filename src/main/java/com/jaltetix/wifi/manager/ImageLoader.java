/*
 * Static Glide helper that logs the url at debug level, then loads it into the view with
 * Glide.with(context), so the request follows that context's lifecycle.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltetix.wifi.log.Logger;

/**
 * 图片加载，基于 Glide
 */
public class ImageLoader {
    private static final String TAG = "QXImageLoader";

    /**
     * 加载网络图片到 ImageView
     */
    public static void displayImage(Context context, ImageView imageView, String url) {
        Logger.d(TAG, "displayImage() url = " + url);
        Glide.with(context).load(url).into(imageView);
    }
}
