/*
 * Turns a prepared event payload into a reportEvent call: the payload goes into a CommonEventReq,
 * and an anonymous ApiRequest supplies the EventApi observable and a CallbackSubscriber wrapping
 * context and callback before attach() starts it.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;

import com.jaltetix.wifi.bean.net.req.CommonEventReq;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.net.ApiRequest;
import com.jaltetix.wifi.net.CallbackSubscriber;
import com.jaltetix.wifi.net.ResultCallback;

import rx.Observable;
import rx.Subscriber;

/**
 * 业务请求入口，经 ApiRequest 交给 HttpClient 发起
 */
public class RequestManager {
    private static final String TAG = "QXRequestManager";

    public RequestManager() {
    }

    /**
     * 上报事件数据
     *
     * @param payload  gzip压缩并base64编码后的事件列表
     * @param callback 结果回调，可为null
     */
    public void uploadEventData(final Context context, String payload, final ResultCallback callback) {
        // Logs the whole payload at debug level, however large the event batch.
        Logger.d(TAG, "uploadEventData() payload = " + payload);
        final CommonEventReq eventReq = new CommonEventReq();
        eventReq.setData(payload);
        new ApiRequest<Object>() {
            @Override
            public Subscriber createSubscriber() {
                // Passes callback through as given, including null.
                return new CallbackSubscriber<>(context, callback);
            }

            @Override
            public Observable createObservable(EventApi apiService) {
                return apiService.reportEvent(eventReq);
            }
        }.attach();
    }
}
