/*
 * Carries the outcome of fetching an encryption key, together with the key and a host address. A
 * new instance has status 0, which equals OBTAINENCRYPTKEY_FAILED, so success must be set
 * explicitly.
 */
package com.peldetro.peephole.brivaro.event.garrotia;

public class ObtainEncryptKeyEvent {

    public static final int OBTAINENCRYPTKEY_FAILED = 0;
    public static final int OBTAINENCRYPTKEY_OK = 1;

    private int status;
    /**
     * The key and the host address stay null until they are set, including on failure.
     */
    private String encryptKey;
    private String hostAddress;

    public ObtainEncryptKeyEvent(){

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

}
