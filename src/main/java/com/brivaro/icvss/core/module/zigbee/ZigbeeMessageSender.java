/*
 * Turns each zigbee lock or device operation into one JSON text message whose "method" field names
 * the operation, and hands it to the transport through the engine's task scheduler. Every public
 * send method follows the same three steps. It fills a JSONObject on the caller's thread, wraps it
 * in an anonymous Task whose run() calls transport.sendMessage with json.toString(), and passes
 * that Task to engine.scheduleTask. Messages addressed to a peer add "from" (the transport's own
 * id) and "to", while the other calls carry only ids such as "lid" or "devid". Replies come back
 * through onResponse and go straight to the listener, and the two private parsers turn received
 * JSON into lock and alarm info objects.
 */
package com.brivaro.icvss.core.module.zigbee;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.iface.MessageHandler;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.Message2;
import com.brivaro.icvss.core.impl.Task;
import com.brivaro.icvss.core.impl.MessageClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeMessageSender implements MessageHandler {

	protected static final String ZIGBEE_TAG = "zigbee";

	/**
	 * Receives the content of each response passed to onResponse; it is set only by the
	 * constructor.
	 */
	private ICVSSListener listener = null;
	/**
	 * Sends every serialized message and supplies the local id written into "from".
	 */
	private MessageClient transport = null;
	/**
	 * Stays null until setRoleType is called.
	 */
	private ICVSSRoleType roleType;
	/**
	 * Each built message is handed to this engine through scheduleTask instead of being sent
	 * directly.
	 */
	private ICVSSEngineImpl engine;

	/**
	 * Stores the three collaborators as given with no null checks, so a null transport or engine
	 * shows up only when a send method runs.
	 */
	public ZigbeeMessageSender(MessageClient transport,
			ICVSSEngineImpl icvssEngineImpl, ICVSSListener lisn) {
		this.transport = transport;
		engine = icvssEngineImpl;
		listener = lisn;
	}

	/**
	 * 绑定Zigbee锁
	 *
	 */
	public void bindLock(final ZigbeeDevInfo devInfo) {

		// Declared final so the anonymous Task below can read it. All fields are filled here
		// before scheduling, so the Task only serializes and sends.
		final JSONObject json = new JSONObject();

		// If a put throws JSONException, the stack trace is printed and the partly filled object
		// is still scheduled. A null devInfo instead throws NullPointerException out of this
		// method, since only JSONException is caught.
		try {
			json.put("method", "bindlock");
			json.put("lid", devInfo.getLid()); // 锁ID
			json.put("locknick", devInfo.getLockNick()); // 锁名称
			json.put("type", devInfo.getType()); // 锁类型
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The anonymous Task captures json and transport; getName returns a fixed label for this
		// operation.
		Task task = new Task() {

			@Override
			public void run() {
				try {
					// An IOException from the transport is printed and dropped, so the caller gets
					// no failure signal and the message is not sent again.
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "bindLock";
			}
		};

		// Scheduling means sendMessage runs when the engine executes the Task, not as part of this
		// call's own code.
		engine.scheduleTask(task);
	}

	/**
	 * 解绑定Zigbee锁
	 *
	 */
	public void unbindLock(String lid) {

		final JSONObject json = new JSONObject();

		try {
			// Only the lock id is sent, with no from/to fields, unlike the peer-addressed requests
			// further down.
			json.put("method", "unbindlock");
			json.put("lid", lid); // 锁ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "unBindLock";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 获取锁列表
	 * 
	 */
	public void getLockList(String devid) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "locklist");
			json.put("devid", devid); // 集中器ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getLockList";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 获取Zigbee设备列表
	 * 
	 * @param dstId
	 *            对方ID
	 */
	public void getZigbeeDevList(String dstId) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_devlist");
			// getSelfId is read now, while the message is built, so the sender id is fixed at call
			// time rather than when the Task runs.
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getZigbeeDevList";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 返回Zigbee设备列表
	 * 
	 * @param dstId
	 *            对方ID
	 */
	public void sendZigbeeDevListResult(String dstId, int count,
			final ArrayList<ZigbeeDevInfo> devInfoList) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_devlist_result");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			// count is written exactly as passed. It is not taken from devInfoList.size(), so the
			// two can differ.
			json.put("count", count);
			if (devInfoList != null) {
				JSONArray devList = new JSONArray();
				// Each device becomes one object with the same nine fields that
				// sendZigbeeDevInfoResult writes. For example, two devices give a devlist array of
				// length 2.
				for (int i = 0; i < devInfoList.size(); i++) {
					JSONObject jsonSub = new JSONObject();
					ZigbeeDevInfo devInfo = devInfoList.get(i);
					jsonSub.put("lid", devInfo.getLid()); // 锁ID
					jsonSub.put("locknick", devInfo.getLockNick()); // 锁名称
					jsonSub.put("online", devInfo.getOnline()); // 在线状态
					jsonSub.put("bind", devInfo.getBind()); // 绑定状态
					jsonSub.put("lock_state", devInfo.getLockState()); // 锁状态
					jsonSub.put("battery", devInfo.getBattery()); // 电量
					jsonSub.put("function", devInfo.getFunction()); // 布防/撤防
					jsonSub.put("time", devInfo.getTime()); // 时间
					jsonSub.put("work_mode", devInfo.getWorkMode()); // 工作模式
					// put(i, ...) with i counting up from 0 places entries in list order, the same
					// as appending.
					devList.put(i, jsonSub);
				}
				json.put("devlist", devList);
			} else {
				// org.json drops a key whose value is null, so with a null list the message has no
				// devlist field at all.
				json.put("devlist", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getZigbeeDevListResult";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 设置锁名
	 *
	 */
	public void setLockNick(String lid, String locknick) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "setlocknick");
			json.put("lid", lid); // 锁ID
			json.put("locknick", locknick); // 锁名称
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setLockNick";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 开锁
	 * 
	 * @param dstId
	 *            对方ID
	 * @param lid
	 *            设备id
	 * @param pwd
	 *            密码
	 */
	public void openZigbeeLock(String dstId, String lid, String pwd) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_open_lock");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			json.put("lid", lid); // 智能锁ID
			// open_lock is always 1 for this request, and the password goes out in pwd1 exactly as
			// passed.
			json.put("open_lock", 1);
			json.put("pwd1", pwd); // 开锁密码
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "openZigbeeLock";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 返回开锁响应
	 * 
	 * @param dstId
	 *            对方ID
	 * @param lid
	 *            设备id
	 * @param ret
	 *            开锁结果
	 */
	public void sendOpenZigbeeLockResult(String dstId, String lid, int ret) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_open_lock_result");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			json.put("lid", lid); // 智能锁ID
			// ret is passed through unchanged; its meaning is up to the caller and the receiving
			// side.
			json.put("ret", ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "openZigbeeLockResult";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 获取Zigbee设备信息
	 * 
	 * @param dstId
	 *            对方ID
	 * @param lid
	 *            设备id
	 */
	public void getZigbeeDevInfo(String dstId, String lid) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_get_devinfo");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			json.put("lid", lid); // 智能锁ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getZigbeeDevInfo";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 返回Zigbee设备信息
	 * 
	 * @param dstId
	 *            对方ID
	 * @param devInfo
	 *            设备信息
	 */
	public void sendZigbeeDevInfoResult(String dstId,
			final ZigbeeDevInfo devInfo) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_get_devinfo_result");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			// devInfo must not be null. The first getter throws NullPointerException, which
			// escapes this method because only JSONException is caught.
			json.put("lid", devInfo.getLid()); // 锁ID
			json.put("locknick", devInfo.getLockNick()); // 锁名称
			json.put("online", devInfo.getOnline()); // 在线状态
			json.put("bind", devInfo.getBind()); // 绑定状态
			json.put("lock_state", devInfo.getLockState()); // 锁状态
			json.put("battery", devInfo.getBattery()); // 电量
			json.put("function", devInfo.getFunction()); // 布防/撤防
			json.put("time", devInfo.getTime()); // 时间
			json.put("work_mode", devInfo.getWorkMode()); // 工作模式
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getZigbeeDevInfoResult";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 上传最新的锁状态信息
	 */
	public void newLockMsg(final String lid, final ZigbeeLockInfo lockInfo) {

		final JSONObject json = new JSONObject();

		try {
			json.put("method", "lockmsg");
			json.put("lid", lid); // 锁ID
			// The state, p1/p2 and time values are copied from lockInfo under the same keys that
			// parseLockInfo reads back.
			json.put("state", lockInfo.getState()); // 锁状态
			json.put("p1_type", lockInfo.getP1Type());
			json.put("p1_num", lockInfo.getP1Num());
			json.put("p2_type", lockInfo.getP2Type());
			json.put("p2_num", lockInfo.getP2Num());
			json.put("time", lockInfo.getTime()); // 事件发生时间戳
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "newLockMsg";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 获取锁的状态列表(开关门数据)
	 */
	public void getLockMsgList(String devid, String lid, long start, long end,
			int offset, int limit) {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "lockmsglist");
			json.put("devid", devid); // 集中器ID
			json.put("lid", lid); // 锁ID
			// start, end, offset and limit go out unchanged with no range checks. A start later
			// than end or a negative limit is sent as it is.
			json.put("start", start); // 时间戳
			json.put("end", end); // 时间戳
			json.put("offset", offset); // 偏移量
			json.put("limit", limit); // 单页数量
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getLockMsgList";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 删除锁的状态消息(开关门数据)
	 */
	public void delLockMsg(String devid, String lid, int delall,
			String[] oidArrays) {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "dellockmsg");
			json.put("devid", devid); // 集中器ID
			json.put("lid", lid); // 锁ID
			json.put("delall", delall); // 是否全部删除
			// With a null array the oid key is left out, and an empty array is sent as []. delall
			// is written in both cases.
			if (oidArrays != null) {
				JSONArray oids = new JSONArray();
				for (int i = 0; i < oidArrays.length; i++) {
					oids.put(oidArrays[i]);
				}
				json.put("oid", oids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "delLockMsg";
			}
		};

		engine.scheduleTask(task);
	}
	
	/**
	 * 上传最新的锁报警信息
	 */
	public void newLockAlarm(final String lid, final ZigbeeAlarmInfo lockInfo) {

		final JSONObject json = new JSONObject();

		try {
			json.put("method", "lockalarm");
			json.put("lid", lid); // 锁ID
			// Only alarm and time come from lockInfo; parseAlarmInfo reads these two keys plus aid
			// and create.
			json.put("alarm", lockInfo.getAlarm()); // 报警
			json.put("time", lockInfo.getTime()); // 事件发生时间戳
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "newLockAlarm";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 获取锁的报警列表
	 */
	public void getLockAlarmList(String devid, String lid, long start, long end,
			int offset, int limit) {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "lockalarmlist");
			json.put("devid", devid); // 集中器ID
			json.put("lid", lid); // 锁ID
			json.put("start", start); // 时间戳
			json.put("end", end); // 时间戳
			json.put("offset", offset); // 偏移量
			json.put("limit", limit); // 单页数量
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "getLockAlarmList";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 删除锁的报警消息
	 */
	public void delLockAlarm(String devid, String lid, int delall,
			String[] aidArrays) {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "dellockalarm");
			json.put("devid", devid); // 集中器ID
			json.put("lid", lid); // 锁ID
			json.put("delall", delall); // 是否全部删除
			// Same shape as delLockMsg, but the ids go under aid and the key is omitted when the
			// array is null.
			if (aidArrays != null) {
				JSONArray aids = new JSONArray();
				for (int i = 0; i < aidArrays.length; i++) {
					aids.put(aidArrays[i]);
				}
				json.put("aid", aids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "delLockAlarm";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 设置Zigbee重置
	 * 
	 * @param dstId
	 *            对方ID
	 * @param lid
	 *            设备id
	 */
	public void setZigbeeReset(String dstId, String lid) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_reset");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			json.put("lid", lid); // Zigbee ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setZigbeeReset";
			}
		};

		engine.scheduleTask(task);
	}

	/**
	 * 返回设置Zigbee重置结果
	 * 
	 * @param dstId
	 *            对方ID
	 * @param lid
	 *            设备id
	 * @param ret
	 *            重置结果
	 */
	public void sendZigbeeResetResult(String dstId, String lid, int ret) {

		final JSONObject json = new JSONObject();
		try {
			json.put("method", "zigbee_reset_result");
			json.put("from", transport.getSelfId());
			json.put("to", dstId);
			json.put("lid", lid); // 智能锁ID
			json.put("ret", ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Task task = new Task() {

			@Override
			public void run() {
				try {
					transport.sendMessage(json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setZigbeeResetResult";
			}
		};

		engine.scheduleTask(task);
	}

	@Override
	public void reset() {
	}

	@Override
	public void onResponse(Message2 rsp) {
		// Forwards only the content of the response. The listener is used without a null check, so
		// it must have been given to the constructor.
		listener.onMeaasgeResponse(rsp.content);
	}

	@Override
	public void setRoleType(ICVSSRoleType type) {
		roleType = type;
	}
	
	private ZigbeeLockInfo parseLockInfo(final JSONObject json) {
		// The opt getters do not throw: a missing string key gives "" and a missing numeric key
		// gives 0, so a message lacking "time" yields time 0.
		String lid = json.optString("lid");
		String devid = json.optString("devid");
		String oid = json.optString("oid");
		long time = json.optLong("time");
		long create = json.optLong("create");
		int p1_type = json.optInt("p1_type");
		int p2_type = json.optInt("p2_type");
		int p1_num = json.optInt("p1_num");
		int p2_num = json.optInt("p2_num");
		int state = json.optInt("state");
		ZigbeeLockInfo info = new ZigbeeLockInfo();
		info.setP1Num(p1_num);
		info.setP2Num(p2_num);
		info.setP1Type(p1_type);
		info.setP2Type(p2_type);
		info.setState(state);
		info.setTime(time);
		info.setCreate(create);
		info.setDevId(devid);
		info.setOid(oid);
		info.setLid(lid);
		
		return info;
	}
	
	/**
	 * Uses the same defaults as parseLockInfo: an absent aid becomes "", and an absent alarm, time
	 * or create becomes 0.
	 */
	private ZigbeeAlarmInfo parseAlarmInfo(final JSONObject json) {
		ZigbeeAlarmInfo info = new ZigbeeAlarmInfo();
		info.setAid(json.optString("aid"));
		info.setAlarm(json.optInt("alarm"));
		info.setTime(json.optLong("time"));
		info.setCreate(json.optLong("create"));
		
		return info;
	}
	
	public void handleLockList(String devid, String msg, ArrayList<ZigbeeLockInfo> lockInfoList) {
	}

}
