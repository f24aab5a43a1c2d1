/*
 * Classifies a device by the numeric value of its MAC address and maps it to one of the model
 * codes declared below. getR23DeviceType first requires the e0d31a text somewhere in the string.
 * It then converts the whole string from hexadecimal with hex2Dec and scans MAC_ADDR in order,
 * testing each [start, end] pair with rangeInDefined. The rows of MAC_ADDR are read in groups of
 * three, and row i maps to DEVICE_TYPE[i / 3], so the two tables must grow together. Anything
 * without the prefix or outside every range falls back to TYPE_WIFI_DOOR_A21.
 */
package com.brivaro.icvss.core.module.user;

import com.brivaro.icvss.utils.ELog;

/**
 * 设备类型类
 * 
 */
public class BuddyType {
	// 设备MAC地址前缀
	private static final String PREFIX = "e0d31a";

	// 手机类型
	public static final int TYPE_CLIENT = 4;
	// 摄像头C01
	public static final int TYPE_CAMERA_C01 = 9;
	
	// 可视门铃类型
	public static final int TYPE_WIFI_DOOR_R16W = 12;
	/**
	 * The numeric codes are not in model order; which MAC group yields a code depends only on the
	 * code's position in DEVICE_TYPE. getR23DeviceType can return only the DEVICE_TYPE entries or
	 * TYPE_WIFI_DOOR_A21, so R22D, R21, R23E and R16W never come from it.
	 */
	public static final int TYPE_WIFI_DOOR_R20 = 3;
	public static final int TYPE_WIFI_DOOR_R22 = 5;
	public static final int TYPE_WIFI_DOOR_R22E = 6;
	public static final int TYPE_WIFI_DOOR_R22D = 20;
	public static final int TYPE_WIFI_DOOR_R22Q = 19;
	public static final int TYPE_WIFI_DOOR_R21 = 7;
	public static final int TYPE_WIFI_DOOR_R23E = 10;
	public static final int TYPE_WIFI_DOOR_R26F = 18;
	public static final int TYPE_WIFI_DOOR_R230 = 15;
	public static final int TYPE_WIFI_DOOR_R231 = 16;
	public static final int TYPE_WIFI_DOOR_R233 = 17;
	public static final int TYPE_WIFI_DOOR_A19 = 8;
	public static final int TYPE_WIFI_DOOR_A21 = 13;
	public static final int TYPE_WIFI_DOOR_A23 = 14;
	public static final int TYPE_WIFI_DOOR_R26 = 11;
    
    // e0d31a + lan MAC范围+门铃型号
    // 此为MAC地址范围，3个范围为一组,每个范围第一个数据是起始地址，另一个是结束地址,如e0d31a003000~e0d31a0090A0
    private static final String[][] MAC_ADDR = {
    	{"e0d31a003000", "e0d31a0090A0"},
    	{"e0d31a00f000", "e0d31a00ffff"},
    	{"e0d31affff00", "e0d31affff2f"},
    	{"e0d31a020000", "e0d31a0290a0"},
    	{"e0d31affff40", "e0d31affff6f"},
    	{"e0d31a02f000", "e0d31a02ffff"},
    	{"e0d31a040000", "e0d31a0490a0"},
    	{"e0d31affff70", "e0d31affff8f"},
    	{"e0d31a04f000", "e0d31a04ffff"},
    	{"e0d31a120000", "e0d31a1290a0"},
    	{"e0d31afffe00", "e0d31afffe1f"},
    	{"e0d31a12f000", "e0d31a12ffff"},
    	{"e0d31a030000", "e0d31a0390a0"},
    	{"e0d31afffe20", "e0d31afffe3f"},
    	{"e0d31a03f000", "e0d31a03ffff"},
    	{"e0d31a090000", "e0d31a0990a0"},
    	{"e0d31afffe40", "e0d31afffe5f"},
    	{"e0d31a09f000", "e0d31a09ffff"},
    	{"e0d31a060000", "e0d31a0690a0"},
    	{"e0d31afffe60", "e0d31afffe7f"},
    	{"e0d31a06f000", "e0d31a06ffff"},
    	{"e0d31a100000", "e0d31a1090a0"},
    	{"e0d31affffb0", "e0d31affffcf"},
    	{"e0d31a10f000", "e0d31a10ffff"},
    	{"e0d31a110000", "e0d31a1190a0"},
    	{"e0d31affffd0", "e0d31affffef"},
    	{"e0d31a11f000", "e0d31a11ffff"},
    	{"e0d31a070000", "e0d31a0790a0"},
    	{"e0d31afffe80", "e0d31afffe9f"},
    	{"e0d31a07f000", "e0d31a07ffff"},
    	{"e0d31a160000", "e0d31a1690a0"},
    	{"e0d31afffea0", "e0d31afffebf"},
    	{"e0d31a16f000", "e0d31a16ffff"},
    	{"e0d31afffa00", "e0d31afffdff"},
    	{"e0d31afffec0", "e0d31afffedf"},
    	{"e0d31afffec0", "e0d31afffedf"},
    };
    
    // 若有新型号门铃加入，要与MAC_ADDR成组加入这里,否则无效
    private static final int DEVICE_TYPE[] = {
    	TYPE_WIFI_DOOR_R20,
    	TYPE_WIFI_DOOR_R22,
    	TYPE_WIFI_DOOR_R22E,
    	TYPE_WIFI_DOOR_A23,
    	TYPE_WIFI_DOOR_R230,
    	TYPE_WIFI_DOOR_R231,
    	TYPE_WIFI_DOOR_R233,
    	TYPE_WIFI_DOOR_A19,
    	TYPE_WIFI_DOOR_A21,
    	TYPE_WIFI_DOOR_R26,
    	TYPE_WIFI_DOOR_R26F,
    	TYPE_WIFI_DOOR_R22Q
    };
    
    /**
     * 判断mac地址是否在范围之内
     * @param mac   ---mac的值
     * @param start ---mac的起始值
     * @param end   ---mac的结束值
     * @return      ---若在mac指定的范围返回true,否则返回false
     */
	private static boolean rangeInDefined(long mac, long start, long end) {
		/* judge is range */
		return Math.max(start, mac) == Math.min(end, mac);
	}
	
	/**
	 * 将16进制字符串转化为10进制数
	 */
	private static long hex2Dec(String s) {
		// Builds the value one digit at a time as n = n * 16 + digit, e.g. "1A" gives 1 * 16 + 10
		// = 26. A 12-digit MAC fits easily in a long, but more than 15 digits can overflow the
		// signed long without any warning.
		long n = 0;
		// 此处将小写转化为大写
		s = s.toUpperCase();
		int len = s.length();
		for (int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				n = n * 16 + (c - '0');
			} else if (c >= 'A' && c <= 'F') {
				n = n * 16 + (c - 'A' + 10);
			} else {
				// 代表传入的值有非法字符存在
				ELog.e("user", "error char: ", c);
				// Stops at the first non-hex character and returns what was built so far. For
				// example "e0:d3" stops at ':' and yields 0xE0 = 224, so callers must pass bare
				// hex digits.
				break;
			}

		}
		return n;
	}
    
    /**
     * 根据设备的MAC字段来判断设备的型号
     * @param   mac 传入设备的mac字段信息
     * @return  对应的设备类型；若没有规定的前缀或不在已知的range内，则返回TYPE_WIFI_DOOR_A21
     */
	public static int getR23DeviceType(String mac) {
    	// -1 marks that no range has matched yet.
    	int type = -1;
    	
    	// 判断mac是否有规定的e0d31a前缀
    	if(mac.toLowerCase().indexOf(PREFIX) == -1) {
    		// indexOf accepts the prefix anywhere in the string, not only at the start; a null mac
    		// throws NullPointerException here.
    		return TYPE_WIFI_DOOR_A21;
    	}
        
        long xmac = hex2Dec(mac);

		for (int i = 0; i < MAC_ADDR.length; i++) {
			// rangeInDefined is true exactly when start <= xmac <= end. With start 3 and end 9,
			// mac 5 makes both max and min equal 5; mac 10 gives max 10 but min 9. Each bound is
			// parsed with radix 16, so upper- and lower-case hex both work.
			if (rangeInDefined(xmac, Long.parseLong(MAC_ADDR[i][0], 16),
					Long.parseLong(MAC_ADDR[i][1], 16))) {
				// Integer division picks the group: rows 0 to 2 give DEVICE_TYPE[0] (R20) and row
				// 3 gives DEVICE_TYPE[1] (R22). So "e0d31a004000", which lies in row 0, returns 3.
				type = DEVICE_TYPE[i / 3];
				// The first matching row wins, so where ranges overlap the earlier row decides the
				// type.
				break;
			}
		}

        if(type == -1 || type == 0){
            // 对应的MAC范围没有加入，那么将默认为A21
        	type = TYPE_WIFI_DOOR_A21;
        }
        return type;
    }
}
