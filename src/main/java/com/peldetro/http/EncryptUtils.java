package com.peldetro.http;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for HttpUtil.
 */
public class EncryptUtils {

    /**
     * HMAC-MD5 of the UTF-8 data with the UTF-8 key, as lower-case hex.
     */
    public static String encryptHmacMd5(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        // Both strings are taken as UTF-8 bytes, so non-ASCII text signs the same on every device.
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            // & 0xff makes each byte unsigned, giving exactly two hex digits. The 16-byte MD5
            // result yields 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
