// Stand-in for the com.videogo camera cloud SDK: an access token of the account.
package com.videogo.openapi.bean;

public class EZAccessToken {
    private String accessToken;

    /**
     * Never set in this stub, so always null.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
