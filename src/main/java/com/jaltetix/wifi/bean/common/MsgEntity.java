/*
 * Serializable message record with a title and a url, read through getters; this class has no
 * setters and toString prints both fields.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 通知消息,点击后按url打开详情页
 */
public class MsgEntity implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MsgEntity{" + "title='" + title + '\'' + ", url='" + url + '\'' + '}';
    }
}
