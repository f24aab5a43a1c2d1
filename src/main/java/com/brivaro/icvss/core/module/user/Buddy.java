package com.brivaro.icvss.core.module.user;

/**
 * An online device of the user, known by the uid the service gave it.
 */
public class Buddy {
    /**
     * Final, so a buddy's uid never changes; a new list replaces buddies instead.
     */
    private final String uid;

    public Buddy(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
