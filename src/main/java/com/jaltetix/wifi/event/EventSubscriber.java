/*
 * Base subscriber whose EventBus handler receives every posted EventEntity on the main thread and
 * hands it to the subclass's handleEvent.
 */
package com.jaltetix.wifi.event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EventBus事件订阅者
 */
public abstract class EventSubscriber {
    @SuppressWarnings("rawtypes")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventEntity message) {
        handleEvent(message);
    }

    public abstract void handleEvent(EventEntity message);
}
