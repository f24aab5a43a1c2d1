/*
 * Enumerates HTTP event kinds, each with a mutable int code that maps back to its constant.
 */
package com.peldetro.http;

public enum HttpEvent {
	
	FailEvent(4000),  //default
	SuccessEvent(40001),  //default
	GetShareInfoEvent(40002),   //获取分享信息

	;
	public int mInt;

	private HttpEvent(int i) {
		mInt = i;
	}
	
	public int getInt() {
		return mInt;
	}

	public void setInt(int mInt) {
		this.mInt = mInt;
	}
	public static HttpEvent intMapValue(int value){
		for(HttpEvent status : HttpEvent.values()) {
			if(value == status.getInt()) return status;
		}
		// Unknown codes, such as 12, fall back to FailEvent.
		return FailEvent;	//default
	}
}
