/*
 * Serializable toast text; QXCoreService shows getMessage in a toast and ignores the intent when
 * the entity itself is null.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 提示内容,由 /toast 路由的 param(Base64 的 JSON,如 {"message":"..."})解析而来
 */
public class ToastEntity implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ToastEntity{" + "message='" + message + '\'' + '}';
    }
}
