package com.jaltetix.wifi.net;

import f.y;

import i.m;

import j.e_2;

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
        y.b_2 builder = new y.b_2()
                .g(CONNECT_TIMEOUT, TimeUnit.SECONDS) // 设置超时
                .v(READ_TIMEOUT, TimeUnit.SECONDS)
                .B(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .w(true);                // 连接失败时重试

        //2. 添加应用程序拦截器
        builder.a(new RequestInterceptor());
        builder.a(new ResponseInterceptor());

        //3. 创建 OkHttp 日志拦截器
        LoggingInterceptor logInterceptor = new LoggingInterceptor();
        logInterceptor.setLevel(LoggingInterceptor.Level.BODY);
        builder.a(logInterceptor);

        //4. 构建 OkHttpClient 对象
        y okHttpClient = builder.d();

        //5. 创建 Retrofit
        m retrofit = new m.b_2()
                .h(okHttpClient)
                .c(getBaseUrl())
                .b(i.q.a.a_2.d()) // 支持 RxJava
                .a(i.p.a.e_2.d())
                .e();

        //6. 创建 Api 接口实现类
        apiService = retrofit.g(EventApi.class);
    }

    /**
     * 1. 创建 Observable被观察者
     * 2. 绑定线程切换
     * 3. 绑定 call() 转换
     * 4. 绑定订阅者并进行订阅
     */
    public void request(ApiRequest request) {
        // 线程切换 + 请求调度
        e_2 observable = request.createObservable(apiService)
                .G4(j.u.c_2.e())
                .P5(j.u.c_2.e())
                .U2(j.m.e.a_2.c());

        // call() 转换 + 订阅者 + 订阅
        observable.o2(request).B4(request.createSubscriber());
    }

}
