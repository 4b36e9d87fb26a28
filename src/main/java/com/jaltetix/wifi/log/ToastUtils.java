/*
 * Shows short toasts through one shared Toast with a custom inflated view that is animated on each
 * show. The toast, its view and its text view live in static fields. They are rebuilt when first
 * used, or when a call comes from a different thread than the one that last built them.
 * cancelToast hides the current toast, if any.
 */
package com.jaltetix.wifi.log;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetix.wifi.R;

public class ToastUtils {

    private static Toast toast;

    /**
     * The thread that last inflated the toast view, compared by identity in isOnToastThread.
     */
    private static Thread toastThread;

    private static View toastView;

    private static TextView messageView;

    public static void cancelToast() {
        if (toast == null)
            return;

        toast.cancel();
    }

    private static boolean isOnToastThread() {
        return ToastUtils.toastThread == Thread.currentThread();
    }

    public static void showToastById(Context context, int messageResId) {
        String message = context.getString(messageResId);
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        // Using the application context keeps the static toast from holding a reference to an
        // Activity.
        if ((null != context.getApplicationContext())) {
            context = context.getApplicationContext();
        }

        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (null == ToastUtils.toast || messageView == null) {
            ToastUtils.toastThread = Thread.currentThread();
            ToastUtils.toastView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
            ToastUtils.toast = new Toast(context);
            ToastUtils.toast.setView(toastView);
            messageView = (TextView) toastView.findViewById(R.id.message);
        }
        // This rebuild does not run right after the first-use build above, because that build has
        // just recorded the current thread.
        if (!ToastUtils.isOnToastThread()) {
            cancelToast();
            // If we're not on the same thread, cancel the old toast and set
            // up for a new one on this thread.
            ToastUtils.toastThread = Thread.currentThread();
            ToastUtils.toastView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
            ToastUtils.toast.setView(toastView);
            messageView = (TextView) toastView.findViewById(R.id.message);
        }
        messageView.setText(message);
        // The animation is both attached and started after show, so it runs each time the toast
        // appears.
        Animation refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.toast_rotate_infinite);
        toastView.setAnimation(refreshAnimation);
        ToastUtils.toast.setDuration(Toast.LENGTH_SHORT);
        // Anchored at the bottom of the screen, 150 pixels up from the edge.
        ToastUtils.toast.setGravity(Gravity.BOTTOM, 0, 150);
        ToastUtils.toast.show();
        toastView.startAnimation(refreshAnimation);
    }
}
