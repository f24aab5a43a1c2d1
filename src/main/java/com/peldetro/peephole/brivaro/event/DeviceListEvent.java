package com.peldetro.peephole.brivaro.event;

import java.util.List;

/**
 * Service reply "bdylist": the bound devices and, of those, the ones online.
 */
public class DeviceListEvent {
    private List<DeviceInfo> bdylist;
    /**
     * The online subset of bdylist; match entries by bid to find the uid that reaches a bound
     * device.
     */
    private List<OnlineDevice> onlines;

    public List<DeviceInfo> getBdylist() {
        return bdylist;
    }

    public List<OnlineDevice> getOnlines() {
        return onlines;
    }

    public static class DeviceInfo {
        private String bid;
        private String name;

        public String getBid() {
            return bid;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An online device with the session uid to reach it by.
     */
    public static class OnlineDevice {
        private String bid;
        /**
         * The session uid used to reach this device; it is not the bid.
         */
        private String uid;

        public String getBid() {
            return bid;
        }

        public String getUid() {
            return uid;
        }
    }
}
