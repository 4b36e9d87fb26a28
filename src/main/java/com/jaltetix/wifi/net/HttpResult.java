/*
 * Envelope for every server reply, built from JSON by the Gson converter that HttpClient installs:
 * a status code, a long date, a typed data payload and a message.
 */
package com.jaltetix.wifi.net;

import java.io.Serializable;

/**
 * 通用 服务器返回数据的JavaBean
 */
public class HttpResult<T> implements Serializable {

    /**
     * Known status codes: 2000 success, 1000 general error, 1001 expired login. A code absent from
     * the JSON stays 0, which matches none of them.
     */
    public static final int CODE_SUCCESS = 2000;
    public static final int CODE_ERROR = 1000;
    public static final int CODE_LOGIN_EXPIRED = 1001;

    private int code;
    private long date;
    private T data;
    private String message;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public long getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "QXHttpResult{" +
                "code=" + code +
                ", date=" + date +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }
}
