/*
 * Bundles one call's Observable factory, result mapping and subscriber, so HttpClient can run them
 * as a unit.
 */
package com.jaltetix.wifi.net;

import com.jaltetix.wifi.manager.EventApi;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 把 Observable 作为一个参数传递过来，由于此时网络请求接口和所需要的数据结构以及一些后续的处理相互耦合，
 * 所以要把这些打包成一个ApiRequest对象。ApiRequest是一个抽象类，
 * 在实现类中把createObservable和createSubscriber方法实现，随后把自身传进HttpClient.request()中。
 * <p>
 * 1. createObservable() 创建Observable，方便在HttpClient.request()中绑定线程切换
 * 2. call() 对结果做统一转换（默认原样返回）
 * 3. createSubscriber() 结果回调
 */
public abstract class ApiRequest<T> implements Func1<HttpResult<T>, HttpResult<T>> {

    /**
     * 创建分发原始数据的 Subscriber 订阅者
     */
    public abstract Subscriber createSubscriber();

    /**
     * 创建 Observable被观察者
     */
    public abstract Observable createObservable(EventApi apiService);

    /**
     * Returns the result unchanged by default; HttpClient maps every HttpResult through this
     * before the subscriber sees it, so subclasses override it to transform results.
     */
    @Override
    public HttpResult<T> call(HttpResult<T> httpResult) {
        return httpResult;
    }

    /**
     * 交给 HttpClient 发起请求
     */
    public void attach() {
        // The first call anywhere builds the shared singleton and its Retrofit service.
        HttpClient.getInstance().request(this);
    }
}
