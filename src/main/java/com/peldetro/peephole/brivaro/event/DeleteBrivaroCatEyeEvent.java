package com.peldetro.peephole.brivaro.event;

/**
 * Service reply "rmbdy_result", also posted by BrivaroManager after the cloud delete.
 */
public class DeleteBrivaroCatEyeEvent {

    /**
     * Reply code; setCode lets BrivaroManager post its own result too.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
