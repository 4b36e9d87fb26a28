package com.jaltetix.wifi.manager;

import com.jaltetix.wifi.bean.net.req.CommonEventReq;
import com.jaltetix.wifi.net.HttpResult;

/**
 * 事件通用上报接口
 */
public interface EventApi {

    /**
     * Fixed once, when the interface is first initialized.
     */
    String BASE_URL = HostManager.getInstance().getHost();

    @i.r.k("Content-Type: text/plain")
    @i.r.o("/event")
    j.e_2<HttpResult> reportEvent(@i.r.a_2 CommonEventReq eventReq);
}
