/*
 * A serializable record of one friend relation or request between a from-user and a to-user. It
 * holds ids, usernames, full names, a type, a state, a text content and an isSelect flag. Every
 * String field starts as "" and every number as 0, so a fresh object returns no null until a
 * setter stores one.
 */
package com.peldetro.data;

import java.io.Serializable;

public class FriendData implements Serializable {
    private int friendId = 0;
    private int fromUserId = 0;

    private int toUserId = 0;
    private String fromUsername = "";

    private String toUsername = "";
    private String fromFullname = "";

    /**
     * toUserFullname and toFullname are two independent fields, each with its own getter and
     * setter. Setting one leaves the other unchanged.
     */
    private String toUserFullname = "";
    private String toFullname = "";
    /**
     * type and state accept any int. No values are defined or checked here.
     */
    private int type = 0;
    private int state = 0;

    private String content = "";
    /**
     * isSelect is not transient, so it is serialized along with the record data.
     */
    private boolean isSelect = false;

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFriendId() {
        return friendId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getState() {
        return state;
    }

    public int getToUserId() {
        return toUserId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getFromFullname() {
        return fromFullname;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public String getToFullname() {
        return toFullname;
    }

    public String getToUserFullname() {
        return toUserFullname;
    }

    public String getToUsername() {
        return toUsername;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setToFullname(String toFullname) {
        this.toFullname = toFullname;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public void setFromFullname(String fromFullname) {
        this.fromFullname = fromFullname;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public void setToUserFullname(String toUserFullname) {
        this.toUserFullname = toUserFullname;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }


}
