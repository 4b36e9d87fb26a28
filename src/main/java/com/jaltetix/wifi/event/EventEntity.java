/*
 * Generic event payload that EventBus delivers to EventSubscriber. It carries an EventType, the
 * payload's class, and either one item or a list of items of that class. The constructor sets
 * neither payload field, so senders fill data or dataList afterwards.
 */
package com.jaltetix.wifi.event;

import java.io.Serializable;
import java.util.List;

/**
 * Post的Event实体类
 * {@link EventSubscriber} 订阅方法
 */
public class EventEntity<T> implements Serializable {
    private EventType type = EventType.UNKNOWN;
    private T data;
    private List<T> dataList;
    private Class<T> classType;

    /**
     * Takes a raw Class and assigns it unchecked. Passing a null type replaces the UNKNOWN default
     * and makes isValid false.
     */
    public EventEntity(Class cls, EventType type) {
        classType = cls;
        this.type = type;
    }

    public Class<T> getClassType() {
        return classType;
    }

    public T getData() {
        return data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public boolean isValid() {
        return classType != null && type != null;
    }

    public void setClassType(Class<T> classType) {
        this.classType = classType;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EventEntity{" +
                "type=" + type +
                ", data=" + data +
                ", dataList=" + dataList +
                ", cls=" + classType +
                '}';
    }

}
