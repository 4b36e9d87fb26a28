/*
 * Glide transformation that turns an image into a circle with a border. It crops a centered
 * square, paints it through a BitmapShader as a filled circle, then strokes a ring of the
 * configured width and color just inside the edge.
 */
package com.jaltetix.wifi.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.jaltetix.wifi.log.Logger;

import java.security.MessageDigest;

/**
 * 带描边的圆形头像
 */
public class CircleWithStrokeTransform extends BitmapTransformation {
    private Paint mBorderPaint;
    /**
     * Used when the constructor gets a zero or negative width.
     */
    private float mBorderWidth = 2;
    private String ID = "CircleWithStrokeTransform";

    public CircleWithStrokeTransform(int borderWidth, int color) {
        super();
        if (borderWidth > 0) {
            mBorderWidth = borderWidth;
        }
        Logger.debug(ID, "mBorderWidth = " + mBorderWidth);

        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(color);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // The requested output size is ignored; the result's side depends only on the source and
        // the border width.
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            Logger.debug(ID, "circleCrop() source = null.");
            return null;
        }

        // Side is the shorter edge minus half the border, truncated. Example: 100x80 with border 2
        // gives size 79, x 10, y 0.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (mBorderWidth / 2));
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // TODO this could be acquired from the pool too
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Reuses a pooled bitmap of that size when one exists; otherwise allocates a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (mBorderPaint != null) {
            // The stroke is centered on r minus half its width, so its outer edge lands on the
            // bitmap edge. With r 39.5 and width 2 it spans 37.5 to 39.5.
            canvas.drawCircle(r, r, r - (mBorderWidth / 2), mBorderPaint);
        }
        return result;
    }

}
