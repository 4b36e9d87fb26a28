/*
 * Retrofit interface for one POST to /event that sends a CommonEventReq as text/plain and emits
 * HttpResult through an RxJava Observable.
 */
package com.jaltetix.wifi.manager;

import com.jaltetix.wifi.bean.net.req.CommonEventReq;
import com.jaltetix.wifi.net.HttpResult;

/**
 * 事件通用上报接口
 */
public interface EventApi {

    /**
     * Read once from HostManager when the interface is initialized.
     */
    String BASE_URL = HostManager.getInstance().getHost();

    @retrofit2.http.Headers("Content-Type: text/plain")
    @retrofit2.http.POST("/event")
    rx.Observable<HttpResult> reportEvent(@retrofit2.http.Body CommonEventReq eventReq);
}
