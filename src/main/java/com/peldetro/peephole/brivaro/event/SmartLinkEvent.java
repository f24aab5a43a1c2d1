/*
 * Carries a status code and an optional unicast IP. A new instance has status 0, which equals
 * SMARTLINK_OK, so failures need an explicit setStatus.
 */
package com.peldetro.peephole.brivaro.event;

public class SmartLinkEvent {
    public static final int SMARTLINK_OK = 0;
    public static final int SMARTLINK_FAILED = 1;
    public static final int SMARTLINK_TIMEOUT = 2;
    public static final int SMARTLINK_ERRORUID = 3;

    /**
     * Compare this value against the four constants 0 to 3 above.
     */
    private int status;
    private String unicastIp;

    public SmartLinkEvent() {

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUnicastIp() {
        return unicastIp;
    }

    public void setUnicastIp(String unicastIp) {
        this.unicastIp = unicastIp;
    }
}
