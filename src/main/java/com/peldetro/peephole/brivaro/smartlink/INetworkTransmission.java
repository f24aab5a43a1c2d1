/*
 * Connection contract: set the address and port, open, send strings, receive raw bytes through
 * onReceive, then close.
 */
package com.peldetro.peephole.brivaro.smartlink;

public interface INetworkTransmission {
    void close();

    /**
     * 开启连接
     */
    boolean open();

    /**
     * 发送字符串数据
     */
    boolean send(String data);

    /**
     * 接收数据
     */
    void onReceive(byte[] data, int length);

    /**
     * 设置参数
     */
    void setParameters(String address, int port);

}
