/*
 * Callback pair that receives an event code, a data string and a status code.
 */
package com.garrotia.iotp.message;

public interface IMessageProcessor {
	
	public void onSuccess(int eventCode, String data, int statusCode);
	
	public void onError(int eventCode, String data, int statusCode);
	
}
