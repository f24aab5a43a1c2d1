/*
 * Plain event holder with an action string and a varargs data array; setters return the instance,
 * so an event can be built and posted in one chain.
 */
package com.peldetro.activity.lht201;

/**
 * 事件总线基类
 */

public class LHT201PlayEventBus {
    /**
     * 监听的动作行为
     */
    private String action;
    /**
     * 传递参数
     */
    private Object[] data;

    public String getAction() {
        return action;
    }

    public LHT201PlayEventBus setAction(String action) {
        this.action = action;
        return this;
    }

    public Object[] getData() {
        return data;
    }

    public LHT201PlayEventBus setData(Object... data) {
        this.data = data;
        return this;
    }

}
