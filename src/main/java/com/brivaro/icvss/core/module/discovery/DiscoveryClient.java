/*
 * Looks for a master over UDP. start opens a channel bound to the receiver below and records the
 * target, and sendRequest sends a "disreq" JSON with a rising sequence number to that host and
 * port. Each "disres" reply is reported to the listener with the sender's name, IP address and
 * control port. One shared instance comes from getInstance. start must run before sendRequest,
 * which uses the socket, host and port set there, and stop closes and clears the socket.
 */
package com.brivaro.icvss.core.module.discovery;

import com.brivaro.icvss.nio.udp.UdpChannel;
import com.brivaro.icvss.nio.base.SocketListener;
import com.brivaro.icvss.utils.ELog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryClient {
	private static final String TAG = "dClient";
	private UdpChannel socket;
	private String host;
	private int port;
	/**
	 * Incremented once per request, starting at 0. The receiver does not check it against replies.
	 */
	private int seq = 0;
	private DiscoveryListener listener = null;
	private String localName = null;
	private static DiscoveryClient instance;

	// Handles "disres" replies from a master and reports its name, address and control port
	private SocketListener receiver = new SocketListener() {
		@Override
		public void onData(byte[] pkt, SocketAddress target) {
		}

		@Override
		public void onMessage(String message, SocketAddress target) {
			ELog.d(TAG, "SlaveDiscovery on Message: " + message + ", from " + target.toString());
			try {
				JSONObject json = new JSONObject(message);
				ELog.d(TAG, "json: ", json.toString());
				String method = json.optString("method");
				if (method.equals("disres")) {
					ELog.d(TAG, "found master : " + ((InetSocketAddress) target).toString());
					// The host comes from the packet's source address, not from the JSON. A
					// missing "from" yields "" and a missing "ctrlport" yields 0.
					listener.onMasterFound(json.optString("from"), ((InetSocketAddress) target).getAddress().getHostAddress(), json.optInt("ctrlport"));
				} else {
					ELog.d(TAG, "not found method : " + method);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		@Override
		public void onError(Exception ex) {
		}
	};

	public static interface DiscoveryListener {
		public void onMasterFound(String name, String host, int ctrlport);
	}

	private DiscoveryClient() {

	}

	/**
	 * Overwrites host, port and listener on every call, and returns false when the UDP channel
	 * cannot be opened.
	 */
	public boolean start(String host, int port, DiscoveryListener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
		try {
			socket = new UdpChannel(receiver);
			return true;
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	public static DiscoveryClient getInstance() {
		if (null == instance) {
			synchronized (DiscoveryClient.class) {
				instance = new DiscoveryClient();
			}
		}
		return instance;
	}

	public void sendRequest() {
		JSONObject json = new JSONObject();

		try {
			json.put("method", "disreq");
			json.put("seq", seq++);
			// The target address is built anew from host and port on each request.
			InetSocketAddress target = new InetSocketAddress(host, port);
			socket.send(json.toString(), target);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void stop() {
		if (socket != null) {
			ELog.d(TAG, "[DiscoveryService] begin to close socket");
			socket.close();
			socket = null;
		}
	}
}
