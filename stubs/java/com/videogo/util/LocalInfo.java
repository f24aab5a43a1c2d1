// Stand-in for the com.videogo camera cloud SDK: the local store of the account's access token.
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo instance = new LocalInfo();
    private String accessToken;

    public static LocalInfo getInstance() {
        return instance;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
