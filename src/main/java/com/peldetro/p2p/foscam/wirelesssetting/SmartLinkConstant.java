/*
 * Process-wide mutable state shared across setup screens, reset when the success screen is
 * destroyed.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

public class SmartLinkConstant {

    public static boolean firstSmartLink = true;

    //保存用户的wifi密码
    public static String curWifiPassword = "";

}
