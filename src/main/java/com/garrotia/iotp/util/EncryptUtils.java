package com.garrotia.iotp.util;

/**
 * Request signing for MyExecutors.
 */
public class EncryptUtils {

    /**
     * Made eagerly when the class loads.
     */
    private static EncryptUtils instance = new EncryptUtils();

    private EncryptUtils() {
    }

    public static EncryptUtils getInstance() {
        return instance;
    }

    /**
     * HMAC-MD5 of the UTF-8 data with the UTF-8 key, as lower-case hex, as the app signs its requests.
     */
    public String encryptHmacMd5(String data, String key) throws Exception {
        // Any exception from the delegate reaches the caller unchanged.
        return com.peldetro.http.EncryptUtils.encryptHmacMd5(data, key);
    }
}
