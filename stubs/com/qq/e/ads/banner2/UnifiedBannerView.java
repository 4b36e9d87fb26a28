// Stand-in for the 优量汇 (GDT) ad SDK com.qq.e, which can't be had here.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 横幅广告：加载后放入一条浅灰底的“广告”，经主线程回调onADReceive
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * 本替身的横幅不轮播，间隔照收不用
     */
    public void setRefresh(int refreshInterval) {
    }

    /**
     * Loading always succeeds. onNoAD is never called, and no exposure, click or close callback
     * follows, unlike the GDT banner.
     */
    public void loadAD() {
        Log.i("UnifiedBannerView", "loadAD posId = " + posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView text = new TextView(getContext());
            text.setText("广告");
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(text);
            listener.onADReceive();
        });
    }
}
