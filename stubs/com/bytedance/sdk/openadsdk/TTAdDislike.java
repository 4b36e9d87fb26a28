// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 不喜欢弹窗：选中一项回调onSelected，取消回调onCancel
 */
public class TTAdDislike {
    /**
     * Two fixed reasons replace the ones Pangle takes from the ad, and enforce is always false.
     */
    private static final String[] REASONS = {"不感兴趣", "内容重复"};
    private final Activity activity;
    private final DislikeInteractionCallback callback;

    TTAdDislike(Activity activity, DislikeInteractionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(REASONS, (dialog, which) -> callback.onSelected(which, REASONS[which], false))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
        callback.onShow();
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
