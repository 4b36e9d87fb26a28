// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一条普通模板广告：浅灰底上写着“广告”。点击回调onAdClicked，长按弹出不喜欢弹窗，
 * 贴到窗口上回调onAdShow，插屏弹窗关闭回调onAdDismiss
 */
public class TTNativeExpressAd {
    private static final int INTERACTION_TYPE_UNKNOWN = -1;
    private final TextView adView;
    private final float width;
    private final float height;
    private AdInteractionListener listener;
    private TTAdDislike dislike;
    private boolean rendered;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        width = adSlot.expressViewWidth;
        height = adSlot.expressViewHeight;
        adView = new TextView(context);
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setPadding(24, 24, 24, 24);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setOnClickListener(view -> {
            if (listener != null) {
                // The real SDK passes the ad's own interaction type here. The stub always passes
                // -1.
                listener.onAdClicked(view, INTERACTION_TYPE_UNKNOWN);
            }
        });
        adView.setOnLongClickListener(view -> {
            if (dislike != null) {
                dislike.showDislikeDialog();
            }
            return dislike != null;
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_UNKNOWN);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public View getExpressAdView() {
        return adView;
    }

    /**
     * 只渲染一次，渲染过的广告再调用不再回调
     */
    public void render() {
        // onRenderFail is never called: rendering always succeeds once a listener is set, which
        // the real SDK does not promise.
        if (rendered) {
            return;
        }
        rendered = true;
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(adView, width, height);
            }
        });
    }

    /**
     * 插屏：广告放进弹窗（贴到窗口上回调onAdShow），弹窗关闭回调onAdDismiss；正在展示时不再弹出
     */
    public void showInteractionExpressAd(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
        dialog.show();
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = new TTAdDislike(activity, callback);
    }

    public void destroy() {
        listener = null;
        dislike = null;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }
}
