/*
 * Serializable share payload filled through setters; QXCoreService.share reads only title, desc
 * and url, joining the non-empty ones into the shared text and using title as the subject.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 分享内容,由 /share 路由生成,交给 QXCoreService 发起分享
 */
public class ShareEntity implements Serializable {

    private String type;
    private String title;
    private String desc;
    private String url;
    private String img;

    /**
     * Any of these getters returns null when its setter was never called; share skips null or
     * empty parts.
     */
    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ShareEntity{" + "type='" + type + '\'' + ", title='" + title + '\'' + ", desc='" + desc + '\'' + ", url='" + url + '\'' + ", img='" + img + '\'' + '}';
    }
}
