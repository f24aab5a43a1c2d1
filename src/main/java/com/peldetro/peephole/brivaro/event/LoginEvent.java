package com.peldetro.peephole.brivaro.event;

/**
 * Service reply "login"; code 4000 is a good login.
 */
public class LoginEvent {

    /**
     * Only 4000 means a good login; treat any other code as a failure.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
