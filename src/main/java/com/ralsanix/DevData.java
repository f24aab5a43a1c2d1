/*
 * Serializable holder for three strings, PId, devKey and macStr, whose getters and setters store
 * and return values without checks.
 */
package com.ralsanix;

import java.io.Serializable;

public class DevData implements Serializable{
	String PId;
	String devKey;
	public void setPId(String pId) {
		PId = pId;
	}
	public String getPId() {
		return PId;
	}
	String macStr;
	public void setMacStr(String macStr) {
		this.macStr = macStr;
	}
	public String getMacStr() {
		return macStr;
	}
	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}
	public String getDevKey() {
		return devKey;
	}
	
}
