/*
 * Carries the reply's method name, result code and the two names, and, through AddedBdy, the bid
 * of the bound device. Only bdyname can be changed after construction; the other fields are read
 * through getters.
 */
package com.peldetro.peephole.brivaro.event;

/**
 * Service reply "on_addbdy_result"; code 4407 carries the device name in devname.
 */
public class AddDeviceResultEvent {
    private String method;
    private int code;
    private String bdyname;
    private String devname;
    private AddedBdy added_bdy;

    public String getMethod() {
        return method;
    }

    public int getCode() {
        return code;
    }

    public String getBdyname() {
        return bdyname;
    }

    public void setBdyname(String bdyname) {
        this.bdyname = bdyname;
    }

    public String getDevname() {
        return devname;
    }

    public AddedBdy getAdded_bdy() {
        return added_bdy;
    }

    /**
     * The device that was bound.
     */
    public static class AddedBdy {
        private String bid;

        public String getBid() {
            return bid;
        }
    }
}
