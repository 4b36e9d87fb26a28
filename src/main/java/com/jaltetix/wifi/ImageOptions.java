package com.jaltetix.wifi;

import com.bumptech.glide.request.RequestOptions;

/**
 * ImageRequests 统一使用的图片请求选项
 */
public class ImageOptions extends RequestOptions {
}
