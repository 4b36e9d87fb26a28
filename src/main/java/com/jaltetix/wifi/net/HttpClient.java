/*
 * Lazily created singleton that builds one OkHttp client and Retrofit service for EventApi, then
 * runs ApiRequest objects on it. The constructor wires the whole stack once. request() asks the
 * ApiRequest for an Observable built from the shared service, subscribes on the io scheduler and
 * delivers on the Android main thread. It then maps each result through the request's call() and
 * subscribes the request's own subscriber.
 */
package com.jaltetix.wifi.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import rx.Observable;

import com.jaltetix.wifi.manager.EventApi;

import java.util.concurrent.TimeUnit;

/**
 * 基于 Retrofit + Rxjava 封装的一套的网络请求框架
 */

public class HttpClient {

    /**
     * 默认超时单位: 秒
     */
    private static final int CONNECT_TIMEOUT = 30; //连接
    private static final int READ_TIMEOUT = 30;    //读操作
    private static final int WRITE_TIMEOUT = 30;   //写操作

    private static final String TAG = "QXHttpClient";
    // JSON 媒体类型
    public static final String JSON_MEDIA_TYPE = "application/json";
    /**
     * Set once in the constructor and shared by every request.
     */
    private EventApi apiService = null;

    /**
     * 双重检查锁定的单例
     */
    private static volatile HttpClient instance = null;

    private HttpClient() {
        initRetrofit();
    }

    private String getBaseUrl() {
        return EventApi.BASE_URL;
    }

    /**
     * 得到单例
     */
    public static HttpClient getInstance() {

        // Double-checked locking. The first check runs without the lock, so later calls stay
        // lock-free. The second check stops two threads that both saw null from building two
        // clients. The volatile field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化 Retrofit
     */
    private void initRetrofit() {
        //1. 创建 OkHttpClient.Builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS) // 设置超时
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);                // 连接失败时重试

        //2. 添加应用程序拦截器
        builder.addInterceptor(new RequestInterceptor());
        // Application interceptors run in the order they are added. The signing and header
        // interceptor therefore rewrites the request first, and the logging interceptor, added
        // last, records the signed body and the added headers.
        builder.addInterceptor(new ResponseInterceptor());

        //3. 创建 OkHttp 日志拦截器
        LoggingInterceptor logInterceptor = new LoggingInterceptor();
        logInterceptor.setLevel(LoggingInterceptor.Level.BODY);
        builder.addInterceptor(logInterceptor);

        //4. 构建 OkHttpClient 对象
        OkHttpClient okHttpClient = builder.build();

        //5. 创建 Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(getBaseUrl())
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create()) // 支持 RxJava
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        //6. 创建 Api 接口实现类
        apiService = retrofit.create(EventApi.class);
    }

    /**
     * 1. 创建 Observable被观察者
     * 2. 绑定线程切换
     * 3. 绑定 call() 转换
     * 4. 绑定订阅者并进行订阅
     */
    public void request(ApiRequest request) {
        // 线程切换 + 请求调度
        Observable observable = request.createObservable(apiService)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        // call() 转换 + 订阅者 + 订阅
        observable.map(request).subscribe(request.createSubscriber());
    }

}
