/*
 * Glide RequestBuilder subclass that adds no behaviour; its constructor passes glide,
 * requestManager, transcodeClass and context straight to RequestBuilder.
 */
package com.jaltetix.wifi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * ImageRequests 创建的图片请求构造器
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    public ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                               @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
