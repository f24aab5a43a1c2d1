/*
 * Sends a smart-link request by UDP broadcast and waits up to 120 seconds for the matching reply,
 * reporting the outcome through a SmartLinkEvent posted on EventBus. open must succeed first: it
 * finds the broadcast address and binds the one socket used both to send and to receive. send
 * starts a thread that repeats the request once a second and a ReceiveData thread that reads
 * replies. Both loop while the shared isRunning flag holds, and close clears it and closes the
 * socket. Posted statuses are 0 for a matching reply, 1 for a receive error, 2 for the timeout and
 * 3 for an empty IP.
 */
package com.peldetro.peephole.brivaro.smartlink;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.peldetro.control.NetControl;
import com.peldetro.helper.Lg;
import com.peldetro.peephole.brivaro.event.SmartLinkEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class UdpBroadcast {
    private static final String TAG = "UdpBroadcast";
    /**
     * Replies longer than 100 bytes are cut off, so the expected reply must fit in this size to
     * match.
     */
    private static final int BUFFER_SIZE = 100;
    private static final String BROADCAST_HEAD= "csst:address:";
    private static final String BROADCAST_TAIL = ":end";
    private static final String BROADCAST_TAIL_OK = ":ok:end";
    /**
     * Time limit in milliseconds for both the sender loop and the receive loop.
     */
    private static final int MAXIMUM_TIMEOUT = 120 * 1000; //120s

    /**
     * One event object is reused for every post, so each post overwrites the status and unicast IP
     * set by an earlier one.
     */
    private SmartLinkEvent smartLinkEvent = new SmartLinkEvent();

    private InetAddress inetAddress;
    private DatagramPacket packetToSend;
    private DatagramSocket socketSend;

    private String sendData;
    private String checkData;

    private ReceiveData receiveData;

    /**
     * Written at the start of both the sender thread and the receive thread, so their 120 s
     * windows are measured from almost the same moment.
     */
    private long startTime;
    /**
     * Starts true; ReceiveData.stop sets it false, which ends both loops.
     */
    private boolean isRunning = true;
    private boolean isTimeout = false;

    private Context mContext;

    public boolean open(Context context)
    {

        try {
            mContext = context;
            String broadcastAddress = NetControl.getBroadcastAddress(mContext);
            // An empty broadcast address returns false before any socket is bound.
            if (TextUtils.isEmpty(broadcastAddress)) {
                return false;
            }
            Lg.e(TAG, "broadcast address = " + broadcastAddress);
            inetAddress = InetAddress.getByName(broadcastAddress);
            // Replies are read from this same socket, so they must be addressed to local port
            // 12340; if the port is taken, the SocketException leads to a false return.
            socketSend = new DatagramSocket(12340);
            socketSend.setBroadcast(true);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void close()
    {
        stopReceive();
        if(socketSend != null)
        {
            socketSend.close();
        }
    }

    /*发送广播包*/
    /*send[ip,domain] data to router*/
    public void send(String ip)
    {
        // An empty IP posts status 3 at once and sends nothing.
        if(TextUtils.isEmpty(ip))
        {
            smartLinkEvent.setStatus(3);
            EventBus.getDefault().post(smartLinkEvent);
            return;
        }
        // Without a successful open, nothing is sent and no event is posted.
        if(socketSend == null)
        {
            return;
        }

        sendData = BROADCAST_HEAD + ip + BROADCAST_TAIL;
        checkData = BROADCAST_HEAD + ip + BROADCAST_TAIL_OK;
        // Addressed to port 12339 at the broadcast address; the same packet object is sent on
        // every pass of the loop.
        packetToSend = new DatagramPacket(sendData.getBytes(), sendData.getBytes().length, inetAddress, 12339);

        stopReceive();

        //send smart link request
        Thread mThread = new Thread(){
            @Override
            public void run() {
                receiveData = new ReceiveData();
                receiveData.start();

                startTime = System.currentTimeMillis();
                long endTime = startTime;
                /*if timeout stop request*/
                while (isRunning && endTime - startTime < MAXIMUM_TIMEOUT) {
                    endTime = System.currentTimeMillis();

                    /*send request*/
                    try {
                        socketSend.send(packetToSend);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    /*waiting 1 second for the next request*/
                    SystemClock.sleep(1000);
                }

                Lg.e(TAG, "stop send SmartLink request.");
            }
        };
        mThread.start();
    }

    public void stopReceive()
    {
        if(receiveData!=null && receiveData.isRunning())
        {
            receiveData.stop();
        }
    }

    private class ReceiveData implements Runnable {
        private Thread thread = new Thread(this);

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            long endTime = startTime;
            while (isRunning) {
                /*if timeout stop request*/
                if (endTime - startTime >= MAXIMUM_TIMEOUT) {
                    isTimeout = true;
                    close();
                    break;
                }

                endTime = System.currentTimeMillis();
                // Each receive waits at most for the time left of the 120 s window.
                Log.e(TAG, "try to receive");
                // Math.max(1, ...) below keeps the timeout positive, since a timeout of 0 would
                // make receive wait without limit.
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);

                    // Blocks until a packet comes or the time left runs out; close from another
                    // thread ends this call with an exception.
                    socketSend.setSoTimeout((int) Math.max(1, MAXIMUM_TIMEOUT - (endTime - startTime)));
                    socketSend.receive(packet);
                    byte[] buffer = packet.getData();

                    Lg.e(TAG, "receive = " + new String(buffer).trim());

                    /*if you got the correct receive info*/
                    if (checkData.equals(new String(buffer).trim())) {
                        // close clears isRunning before the event is posted, so both loops stop
                        // after this reply.
                        close();
                        smartLinkEvent.setStatus(0);
                        String unicast = packet.getAddress().toString().trim();
                        if(unicast.startsWith("/")){
                            unicast = unicast.replace("/","");
                        }
                        smartLinkEvent.setUnicastIp(unicast);
                        EventBus.getDefault().post(smartLinkEvent);
                    }
                } catch (SocketTimeoutException e) {
                    // No reply yet; the loop checks the timeout.
                } catch (Exception e) {
                    // Any other failure, including the exception from a receive interrupted by
                    // close on another thread, posts status 1 and shuts the socket.
                    e.printStackTrace();

                    smartLinkEvent.setStatus(1);
                    EventBus.getDefault().post(smartLinkEvent);

                    close();
                }
            }

            // Status 2 is posted only after the timeout branch, never after a match or an error.
            if(isTimeout)
            {
                smartLinkEvent.setStatus(2);
                EventBus.getDefault().post(smartLinkEvent);
            }

            Lg.e(TAG, "stop receive SmartLink response.");
        }

        void start() {
            thread.start();
        }

        /**
         * Clears the outer class's flag, so it also ends the sender loop started in send.
         */
        void stop() {
            isRunning = false;
        }

        boolean isRunning() {
            return isRunning;
        }
    }
}
