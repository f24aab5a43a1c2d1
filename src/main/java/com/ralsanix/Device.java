package com.ralsanix;

/**
 * The kinds of device a code can name. A device code has codeLength characters:
 * "LH1" + kind (2 hex digits) + C + Z + the 12 hex digit device id, e.g. "LH10111" + id is a
 * t1_2. C is the hub's fitting class (1 to 4 and 6, 7: 433 MHz variants, 5: Zigbee), Z the Wi-Fi
 * module (1: ulink, 2: HF). Characters 3 to 6 (kind, C, Z) are the firmware classification.
 * getInstance(code) fills in the code's barcode, id, C and Z on the kind it returns.
 */
public enum Device {
    t1_2(1, "01"), t1_3(1, "02"), f1(3, "03"), lht201(4, "04"), lhd8006(5, "05");

    /**
     * For example, "LH" plus 17 hex digits gives 19, the length that isLegal checks.
     */
    public static int codeLength = 19;

    /** Device type number the cloud uses. */
    private final int value;
    private final String kind;
    /**
     * barCode, id, c and z belong to the kind, not to a code: each getInstance(code) overwrites
     * them on the shared constant.
     */
    private String barCode;
    private String id;
    private int c;
    private int z;

    Device(int value, String kind) {
        this.value = value;
        this.kind = kind;
    }

    /**
     * Whether the text has the form of a device or fitting code: "LH" and 17 hex digits.
     */
    public static boolean isLegal(String code) {
        return code != null && code.matches("LH[0-9A-Fa-f]{17}");
    }

    /**
     * The kind a device code names, or null. A bare hex id of up to 16 digits (the barcode older
     * hubs carry) is read as a t1_2 with ulink, as "LH10111" plus its last 12 digits.
     */
    public static Device getInstance(String code) {
        if (code == null) {
            return null;
        }
        if (code.matches("[0-9A-Fa-f]{1,16}")) {
            // Left-pads to 12 digits and keeps the last 12. For example, "ABC" gives
            // "LH10111000000000ABC".
            code = "LH10111" + ("000000000000" + code).substring(code.length()).toUpperCase();
        }
        // The third character must be '1'; other legal codes do not name a device here.
        if (!isLegal(code) || code.charAt(2) != '1') {
            return null;
        }
        String k = code.substring(3, 5);
        for (Device device : values()) {
            if (device.kind.equals(k)) {
                device.barCode = code;
                // C and Z are single hex digits, so a digit above 9 reads as 10 to 15.
                device.c = Character.digit(code.charAt(5), 16);
                device.z = Character.digit(code.charAt(6), 16);
                device.id = code.substring(7);
                return device;
            }
        }
        return null;
    }

    /**
     * The kind with this cloud type number (the first, for T1 hubs: t1_2), or null.
     */
    public static Device getInstance(int value) {
        // t1_2 and t1_3 both have value 1, so value 1 always returns t1_2, which is declared
        // first.
        for (Device device : values()) {
            if (device.value == value) {
                return device;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getBarCode() {
        return barCode;
    }

    /** The 12 hex digit device id (the MAC of the Zigbee part on a t1_3). */
    public String getId() {
        return id;
    }

    public int getC() {
        return c;
    }

    public int getZ() {
        return z;
    }
}
