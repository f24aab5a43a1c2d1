/*
 * Builds signed request URLs and runs each request on a fixed pool of 15 threads, with replies
 * posted as Messages through a ResponseHandler. getInstace returns the shared instance and reloads
 * the static token that request tasks read when they run. submit encodes the parameters, builds
 * the URL with buildQueryString, stores the caller's processor under the message code, then queues
 * the task for the method type.
 */
package com.garrotia.iotp.util;

import android.os.Message;
import android.text.TextUtils;

import com.garrotia.iotp.app.IotpOpenSdk;
import com.garrotia.iotp.message.IMessageProcessor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyExecutors {
	
	/**
	 * Static and package-visible so request tasks read the latest value; it is overwritten on
	 * every getInstace call.
	 */
	static String token = "";
	private String baseUrl = "http://iot-cloud.example:9000/";
	String CONTENT_TYPE = "application/json";
	private String appKey = "";
	private String appSecret = "";
	private String apiVersion = "1.0";
	private String signMethod = "HMACMD5";
	Map processors = new HashMap();
	private ExecutorService executor;
    private ResponseHandler handler;
    private static MyExecutors instance;
	
	private MyExecutors(){
		executor = Executors.newFixedThreadPool(15);
        handler = new ResponseHandler(this);
        // appKey starts empty, so the key and secret are always loaded from IotpOpenSdk here.
        if(TextUtils.isEmpty(appKey)){
        	IotpOpenSdk sdk = new IotpOpenSdk();
        	appKey = sdk.getAppKey();
        	appSecret = sdk.getAppSecret();
        }
	}
	
	/**
	 * A non-empty body replaces the caller's map with a fresh one, so the query then holds only
	 * the five fixed pairs, while the signature also covers body. Example: {id=7} with no body
	 * gives id=7 and the fixed pairs in hash order plus sign, signed over appKey, id, nonce,
	 * signMethod, timestamp, v sorted by key. The timestamp is in seconds, the nonce below
	 * 1000000000.
	 */
	private String buildQueryString(HashMap bizParam, String... body) {
		if (bizParam == null || !TextUtils.isEmpty(body[0])) {
			bizParam = new HashMap();
		}
		bizParam.put("appKey", appKey);
		bizParam.put("timestamp", String.valueOf(new Date().getTime() / 1000));
		bizParam.put("nonce", String.valueOf((long) (Math.random() * 1000000000)));
		bizParam.put("v", apiVersion);
		bizParam.put("signMethod", signMethod);
		
		// 第一步 签名方法参数串接 准备
		String queryStr = "";
		Iterator iterator = bizParam.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			queryStr = queryStr + key + "=" + (String) bizParam.get(key) + "&";
		}
		// The five fixed pairs are always present, so there is always a trailing '&' to cut.
		queryStr = queryStr.substring(0, queryStr.length() - 1);
		if(!TextUtils.isEmpty(body[0])){
			bizParam.put("body", body[0]);
		}
		// 第一步结束
		
		// 第二步 对参数进行字典序排序
		String[] sortedKeys = (String[]) (bizParam.keySet().toArray(new String[0]));
		Arrays.sort(sortedKeys);
		String paramsString = "";
		for (String key : sortedKeys) {
			paramsString = paramsString + key + "=" + (String) bizParam.get(key) + "&";
		}
		paramsString = paramsString.substring(0, paramsString.length() - 1);
		// 第二步结束
		
		try {
			// 第三步 签名
			String signature = EncryptUtils.getInstance().encryptHmacMd5(paramsString, appSecret);
			queryStr = queryStr + "&sign=" + signature;
			// 第三步结束
		} catch (Exception e) {
			// If signing throws, the query is returned without a sign pair.
			e.printStackTrace();
		}
		return queryStr;
	}
	
	/**
	 * The instance is created once, but the token is reloaded on every call.
	 */
	public static synchronized MyExecutors getInstace(){
		if(instance == null)
			instance = new MyExecutors();
		token = new IotpOpenSdk().getToken();
		return instance;
	}
	
	public void sendMsg(int code, String result, int msg_what){
		Message msg = Message.obtain();
		msg.what = msg_what;
		msg.obj = result;
		msg.arg1 = code;
		// arg1 carries the HTTP status, obj the response text, what the caller's code.
		handler.sendMessage(msg);
	}
	
	/**
	 * POST and PUT sign the JSON text as body; other types pass a null body, so their params go
	 * into the signed query string. A null from tranToJson drops the request with no message.
	 */
	public void submit(int methodType, int messageWhat, String interfaceName, HashMap params, IMessageProcessor processor){
		Runnable task = null;
		String rawBizParam = null;
		String url = null;
		if (params != null) {
			switch (methodType) {
			case 1: // POST
			case 3: // PUT
				rawBizParam = com.ralsanix.ComBase.tranToJson(params);
				if (rawBizParam == null) {
					return;
				}
				url = baseUrl + interfaceName + "?" + this.buildQueryString(params, new String[] { rawBizParam });
				break;
			case 2: // DELETE
			case 4: // GET
				// the flattened string is not used; these parameters travel in the signed query string
				params.toString().replace("{", "").replace("}", "").replace("\"", "%22").replace(", ", "&");
				url = baseUrl + interfaceName + "?" + this.buildQueryString(params, new String[] { rawBizParam });
				break;
			default:
				url = baseUrl + interfaceName + "?" + this.buildQueryString(params, new String[] { rawBizParam });
				break;
			}
		} else {
			url = baseUrl + interfaceName + "?" + this.buildQueryString(params, new String[]{rawBizParam});
		}
		if(!this.processors.containsKey(interfaceName)){
			// The processor is keyed by messageWhat as a decimal string and is stored before the
			// task is queued.
			this.processors.put(Integer.toString(messageWhat), processor);
			switch(methodType){
			case 1: // POST
				task = new PostRequestTask(this, messageWhat, url, rawBizParam);
				break;
			case 2: // DELETE
				task = new DeleteRequestTask(this, messageWhat, url);
				break;
			case 3: // PUT
				task = new PutRequestTask(this, messageWhat, url, rawBizParam);
				break;
			case 4: // GET
				task = new GetRequestTask(this, messageWhat, url);
				break;
			}
			executor.submit(task);
		}
	}

}
