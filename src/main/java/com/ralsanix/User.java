/*
 * Holds the signed-in account's identity and contact details as plain values written and read
 * through accessors, with no checks or derived values.
 */
package com.ralsanix;

/**
 * The signed-in account.
 */
public class User {
    private int userId;
    private String username;
    private String fullname;
    private String nickname;
    private String tel;
    /**
     * tel and mail are kept as the text given; nothing here checks their format.
     */
    private String mail;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
