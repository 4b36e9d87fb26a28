/*
 * Glide request manager whose load, as and download methods hand back ImageRequestBuilder instead
 * of the plain builder, and whose stored request options are kept as ImageOptions. The as method
 * is the only place that builds a builder. The narrowing casts in the other overrides rely on the
 * superclass creating its builders through as. Each builder it returns receives this manager plus
 * the Glide instance and context it inherited.
 */
package com.jaltetix.wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 返回 ImageRequestBuilder 的请求管理器
 */
public class ImageRequests extends RequestManager {

    /**
     * Passes its arguments straight to RequestManager; the lifecycle and tree node drive when the
     * superclass starts, pauses and clears requests.
     */
    public ImageRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                  @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Makes sure the stored default options are always an ImageOptions. Options of another type
     * are applied on top of a fresh ImageOptions rather than stored as given.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if(requestOptions instanceof ImageOptions){
            super.setRequestOptions(requestOptions);
        }else{
            // Options that are already ImageOptions are stored unchanged; any other options reach
            // the superclass only through this wrapper.
            super.setRequestOptions(new ImageOptions().apply(requestOptions));
        }

    }

    /**
     * Overridden only to narrow the return type so call chains keep the ImageRequests type; the
     * cast holds because the superclass returns this manager.
     */
    @Override
    @NonNull
    public ImageRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (ImageRequests) super.addDefaultRequestListener(requestListener);
    }

    /**
     * Synchronized like the superclass method it narrows; the update still goes through
     * setRequestOptions above.
     */
    @Override
    @NonNull
    public synchronized ImageRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (ImageRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @NonNull
    public synchronized ImageRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (ImageRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Every builder this manager hands out starts here, because the superclass routes asBitmap,
     * asDrawable, asFile, asGif, download and the load overloads through as.
     */
    @Override
    @CheckResult
    @NonNull
    public <ResourceType>ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>)super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder<File>)super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>)super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<File> download(@Nullable Object model) {
        // The model is loaded as a File, so the result is the downloaded source rather than a
        // decoded image.
        return (ImageRequestBuilder<File>)super.download(model);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<File> downloadOnly() { return (ImageRequestBuilder<File>)super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<Drawable>)super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>)super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable File file) {
        return (ImageRequestBuilder<Drawable>)super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@DrawableRes
                                           @Nullable
                                           @RawRes Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.load(resourceId);
    }

    /**
     * Accepts any model type; the superclass builds the request through asDrawable, so the result
     * is a Drawable builder like the other load overloads.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        return (ImageRequestBuilder<Drawable>)super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>)super.load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public ImageRequestBuilder<Drawable> load(@Nullable URL url) {
        return (ImageRequestBuilder<Drawable>)super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (ImageRequestBuilder<Drawable>)super.load(model);
    }


}
