package com.brivaro.icvss.core.module.alarm;

public enum AlarmType {
    /**
     * The only constant, so code(n) returns UNKNOWN for every n.
     */
    UNKNOWN(0);

    public final int code;

    AlarmType(int code) {
        this.code = code;
    }

    /**
     * The type with this code; UNKNOWN for a code no type has.
     */
    public static AlarmType code(int code) {
        for (AlarmType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
