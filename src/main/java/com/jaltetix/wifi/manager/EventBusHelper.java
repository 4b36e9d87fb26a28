/*
 * Routes events through the process-wide default EventBus. register and unregister first ask
 * whether the subscriber is registered, so calling either twice does nothing extra, and EventBus
 * would otherwise throw when the same subscriber registers a second time.
 */
package com.jaltetix.wifi.manager;

import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventSubscriber;

/**
 * eventBus相关操作辅助类
 */
public class EventBusHelper {
    public static void post(EventEntity entity) {
        org.greenrobot.eventbus.EventBus.getDefault().post(entity);
    }

    public static void register(EventSubscriber subscriber) {
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(subscriber)){
            org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(EventSubscriber subscriber) {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(subscriber)){
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
    }
}
