package com.jaltetix.wifi.net;

/**
 * 结果回调
 *
 * @param <T> 结果
 */
public interface ResultCallback<T> {
    /**
     * 开始请求
     */
    void onStart();

    /**
     * 请求成功
     *
     * @param result 返回结果
     */
    void onSuccess(T result);

    /**
     * 发生错误
     *
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * 结束
     */
    void onFinish();
}
