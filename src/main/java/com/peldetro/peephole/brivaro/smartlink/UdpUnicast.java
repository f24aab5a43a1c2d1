/*
 * Pushes a configuration string to a device over UDP and waits for the device to echo an
 * acknowledgement. Each outcome is posted to EventBus as a status on one shared
 * ConfigureEncryptInfoEvent. open must run first: it resolves the target and binds the socket.
 * send then starts a sender thread that repeats the datagram once a second, and a ReceiveData
 * thread that blocks on the same socket for the matching reply. Both threads loop on the one
 * isRunning flag, so close, a matching reply or a receive error stops both, and the sender also
 * stops at its own 120-second limit.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.event.ConfigureEncryptInfoEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

/**
 * Brivaro UDP 发送与接受 单发单收
 */

public class UdpUnicast {

    private static final String TAG = "UdpUnicast";

    /**
     * Framing around the payload: for encrypt "abc" the request is "csst:config:abc:end" and the
     * accepted reply is "csst:config:abc:ok:end".
     */
    private static final String DEVICE_SECRIT_HEAD = "csst:config:";
    private static final String DEVICE_SECRIT_TAIL = ":end";

    private static final String DEVICE_SECRIT_TAIL_RETURN = ":ok:end";


    private String sendData;
    private String checkData;


    private String ip;
    /**
     * Local port the socket binds to in open; requests always go to remote port 12339 whatever
     * this value is.
     */
    private int port = 12340;

    private DatagramSocket socket;
    private InetAddress inetAddress;

    private static final int BUFFER_SIZE = 2048; //缓冲区大小
    private byte[] buffer = new byte[BUFFER_SIZE];

    private DatagramPacket packetToSend;

    private ReceiveData mReceiveData;

    /**
     * Only ever cleared, by stopReceive, so once close has run the loops of a later send on this
     * instance exit at once.
     */
    private boolean isRunning = true;
    private boolean isTimeout = false;

    private static final int MAXIMUM_TIMEOUT = 120 * 1000;

    /**
     * One event object is reused for every status: 0 success, 1 receive error, 2 timeout, 3 empty
     * payload, 4 socket not opened.
     */
    private ConfigureEncryptInfoEvent encryptEvent = new ConfigureEncryptInfoEvent();

    public UdpUnicast(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Returns false if the host cannot be resolved or the port cannot be bound; send needs both
     * inetAddress and socket set here.
     */
    public boolean open() {
        try {
            inetAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        try {
            socket = new DatagramSocket(port);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void close() {
        stopReceive();
        if (socket != null) {
            socket.close();
        }
    }

    private long startTime;

    /**
     * Empty input or an unopened socket posts status 3 or 4 and starts no threads; otherwise both
     * strings are built before the threads read them.
     */
    public void send(String encrypt) {
        if (TextUtils.isEmpty(encrypt)) {
            // 加密信息为空
            encryptEvent.setStatus(3);
            EventBus.getDefault().post(encryptEvent);
            return;
        }
        if (socket == null) {
            // socket 未打开
            encryptEvent.setStatus(4);
            EventBus.getDefault().post(encryptEvent);
            return;
        }

        sendData = DEVICE_SECRIT_HEAD + encrypt + DEVICE_SECRIT_TAIL;
        checkData = DEVICE_SECRIT_HEAD + encrypt + DEVICE_SECRIT_TAIL_RETURN;


        Lg.e(TAG, "send encrypt = " + sendData);


        packetToSend = new DatagramPacket(sendData.getBytes(), sendData.getBytes().length, inetAddress, 12339);


        new Thread() {
            @Override
            public void run() {

                mReceiveData = new ReceiveData();
                mReceiveData.start();

                startTime = System.currentTimeMillis();
                long endTime = startTime;
                // endTime is sampled after the check, so a datagram can still go out just after
                // the 120 s mark.
                while (isRunning && endTime - startTime < MAXIMUM_TIMEOUT) {
                    endTime = System.currentTimeMillis();

                    try {
                        socket.send(packetToSend);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }// 发送UDP包
                    //每隔1秒发送一次
                    SystemClock.sleep(1000);
                }

                Lg.e(TAG, "stop send ConfigureEncrypt request.");
            }
        }.start();

    }

    private class ReceiveData implements Runnable {

        private Thread thread;

        ReceiveData() {
            thread = new Thread(this);
        }

        void start() {
            thread.start();
        }

        void stop() {
            isRunning = false;
        }

        boolean isRunning() {
            return isRunning;
        }


        @Override
        public void run() {
            // Writes the same startTime field the sender set, so both limits count from whichever
            // thread wrote it last.
            startTime = System.currentTimeMillis();
            long endTime = startTime;
            while (isRunning) {
                if (endTime - startTime >= MAXIMUM_TIMEOUT) {
                    isTimeout = true;
                    close();
                    break;
                }
                endTime = System.currentTimeMillis();
                Log.e(TAG, "try to receive");
                try {
                    DatagramPacket packetRecv = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                    // Caps each blocking receive at the time left: 30 s in, remaining is 90 000
                    // ms; Math.max keeps it at least 1 because a timeout of 0 means wait forever.
                    long remaining = MAXIMUM_TIMEOUT - (endTime - startTime);
                    socket.setSoTimeout((int) Math.max(1, remaining));
                    socket.receive(packetRecv);
                    byte[] retbyte = packetRecv.getData();
                    Lg.e(TAG, "receive = " + new String(retbyte).trim());
                    // getData returns the whole 2048-byte buffer; trim strips the trailing zero
                    // bytes, so only the reply text is compared.
                    if (checkData.equals(new String(retbyte).trim())) {
                        close();
                        // 配置成功
                        encryptEvent.setStatus(0);
                        EventBus.getDefault().post(encryptEvent);
                    }
                } catch (SocketTimeoutException e) {
                    endTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 接收失败
                    encryptEvent.setStatus(1);
                    EventBus.getDefault().post(encryptEvent);
                    close();
                }

            }
            // isTimeout is set only on the limit path, so success or a receive error ends without
            // status 2.
            if (isTimeout) {
                // 超时
                encryptEvent.setStatus(2);
                EventBus.getDefault().post(encryptEvent);
            }

            Lg.e(TAG, "stop receive ConfigureEncrypt response.");
        }

    }

    public void stopReceive() {
        if (mReceiveData != null && mReceiveData.isRunning()) {
            mReceiveData.stop();
        }
    }


}
