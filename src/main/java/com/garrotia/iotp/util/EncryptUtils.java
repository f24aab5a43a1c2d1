package com.garrotia.iotp.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for MyExecutors.
 */
public class EncryptUtils {

    private static EncryptUtils instance = new EncryptUtils();

    private EncryptUtils() {
    }

    public static EncryptUtils getInstance() {
        return instance;
    }

    /**
     * HMAC-MD5 of the UTF-8 data with the UTF-8 key, as lower-case hex.
     */
    public String encryptHmacMd5(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
