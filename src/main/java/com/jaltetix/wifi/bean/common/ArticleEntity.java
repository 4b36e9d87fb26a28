/*
 * Read-only article record holding title, link url, icon url and publish time, exposed through
 * getters only with no setters in this class.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 资讯列表中的一篇文章
 */
public class ArticleEntity implements Serializable {

    private String title;
    private String url;
    private String icon;
    /**
     * 发布时间,毫秒
     */
    private long publishTime;

    public String getIcon() {
        return icon;
    }

    /**
     * Milliseconds, so it can go straight to DateUtil.format.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ArticleEntity{" + "title='" + title + '\'' + ", url='" + url + '\'' + ", icon='" + icon + '\'' + ", publishTime=" + publishTime + '}';
    }
}
