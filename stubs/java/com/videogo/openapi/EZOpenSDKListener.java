// Stand-in for the com.videogo camera cloud SDK: player callbacks.
package com.videogo.openapi;

public interface EZOpenSDKListener {
    interface EZStandardFlowCallback {
        void onStandardFlowCallback(int type, byte[] data, int len);
    }
}
