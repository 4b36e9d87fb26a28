/*
 * Adapts Rx subscriber signals to a ResultCallback: start goes to onStart, each item to onSuccess,
 * and both completion and error end with onFinish. With a null callback, every signal does nothing
 * except the error logging. The Context argument is not kept.
 */
package com.jaltetix.wifi.net;

import android.content.Context;

import com.jaltetix.wifi.log.Logger;

import rx.Subscriber;

/**
 * 业务分发订阅者
 */

public class CallbackSubscriber<T> extends Subscriber<T> {
    private ResultCallback callback = null;

    public CallbackSubscriber(Context cxt, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {

        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onNext(T o) {
        if (callback != null) {
            callback.onSuccess(o);
        }
    }

    @Override
    public void onCompleted() {
        if (callback != null) {
            callback.onFinish();
        }

    }

    @Override
    public void onError(Throwable e) {
        // On error, onFinish runs before onError, so callers see the finish first and then the
        // message.
        if (callback != null) {
            callback.onFinish();
        }

        // A concatenated string is never null, so the logged text always ends up as e.toString().
        String subMsg = "caused : " + e.getCause();
        if (subMsg != null) {
            subMsg = e.toString();
        }

        Logger.debug("sub", subMsg);

        if (callback != null) {
            String msg = "";
            if (e != null) {
                msg = e.getMessage();
            }
            // The class name must match exactly, so subclasses of UnknownHostException keep their
            // own message; msg may be null when the exception has none.
            if (e != null && (e.getClass().getName()).equalsIgnoreCase("java.net.UnknownHostException")) {
                msg = "请求失败,请检查网络连接";
            }
            callback.onError(msg);
        }
    }
}
