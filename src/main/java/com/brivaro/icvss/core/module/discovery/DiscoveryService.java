/*
 * Acts as the answering side of discovery. start opens a multicast channel on the given host and
 * port, and every "disreq" it receives gets a "disres" reply sent straight back to the sender's
 * address. Each reply carries this node's name, its control port and a running sequence number.
 * setFrom can change the name later, and the next reply uses it. One shared instance comes from
 * getInstance, and stop closes and clears the channel.
 */
package com.brivaro.icvss.core.module.discovery;

import com.brivaro.icvss.nio.udp.MulticastChannel;
import com.brivaro.icvss.nio.base.SocketListener;
import com.brivaro.icvss.utils.ELog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.SocketAddress;

import org.json.JSONObject;

public class DiscoveryService {
	private static final String TAG = "dService";
	private MulticastChannel socket;
	private String host;
	private int port;
	/**
	 * The name put in replies. While it is null, org.json's put drops the "from" key entirely.
	 */
	private String from = null;
	private int ctrlPort;
	private int seq = 0;
	private static DiscoveryService instance;

	// Answers "disreq" requests with this node's name and control port
	private SocketListener receiver = new SocketListener() {
		@Override
		public void onData(byte[] pkt, SocketAddress target) {
		}

		@Override
		public void onMessage(String message, SocketAddress target) {
			ELog.d(TAG, "on Message: " + message + ", from " + target.toString());
			try {
				JSONObject json = new JSONObject(message);
				String method = json.optString("method");
				if (method.equals("disreq")) {
					JSONObject resp = new JSONObject();
					resp.put("method", "disres");
					resp.put("from", from);
					resp.put("ctrlport", ctrlPort);
					// This counts replies with a counter of its own. The request's own "seq" is
					// not echoed.
					resp.put("seq", seq++);
					ELog.d(TAG, "reply: " + resp.toString());
					socket.send(resp.toString(), target);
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

	private DiscoveryService() {

	}

	/**
	 * Stores the reply fields before opening the channel, so the first reply already carries them.
	 * Returns false when the channel cannot be opened.
	 */
	public boolean start(String host, int port, String from, int ctrlPort) {
		this.host = host;
		this.port = port;
		this.from = from;
		this.ctrlPort = ctrlPort;

		try {
			ELog.d(TAG, "open multicast socket");
			socket = new MulticastChannel(this.host, this.port, receiver);
			return true;
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	public static DiscoveryService getInstance() {
		if (null == instance) {
			synchronized (DiscoveryService.class) {
				instance = new DiscoveryService();
			}
		}
		return instance;
	}

	public void stop() {
		if (socket != null) {
			ELog.d(TAG, "[DiscoveryService] begin to close socket");
			socket.close();
			socket = null;
		}
	}

	/**
	 * Changes the name used by later replies without reopening the channel.
	 */
	public void setFrom(String name) {
		this.from = name;
	}
}
