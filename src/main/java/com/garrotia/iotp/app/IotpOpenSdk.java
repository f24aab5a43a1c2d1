package com.garrotia.iotp.app;

public class IotpOpenSdk {

    /**
     * Static storage means every IotpOpenSdk instance shares the same key, secret and token.
     */
    private static String appKey = null;
    private static String appSecret = null;
    private static String token = null;

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getToken() {
        return token;
    }

    /**
     * 初始化APP标识与关联密钥
     * 
     * @param appKey
     *            APP标识
     * @param appSecret
     *            APP关联密钥
     * @return 始终返回 true
     */
    public boolean initIotpApp(String appKey, String appSecret) {
        IotpOpenSdk.appKey = appKey;
        IotpOpenSdk.appSecret = appSecret;
        return true;
    }

    /**
     * 设置云连接授权数据
     * 
     * @param token
     *            iotp的 云连接授权数据
     * @return 设置成功 true; token为null时 false
     */
    public boolean setToken(String token) {
        // A null token is refused and the previous token is kept.
        if (null == token) {
            return false;
        }
        IotpOpenSdk.token = token;
        return true;
    }

}
