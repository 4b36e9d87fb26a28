/*
 * Request body with a single data string, set via setData.
 */
package com.jaltetix.wifi.bean.net.req;

/**
 * 事件上报请求体：data 为事件列表 JSON 经 gzip 压缩后的 Base64 字符串
 */
public class CommonEventReq {
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
