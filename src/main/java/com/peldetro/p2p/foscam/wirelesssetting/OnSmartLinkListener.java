/*
 * Callback that receives a linking result code and the discovered device node.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

import com.fos.sdk.FosDiscovery_Node;

public interface OnSmartLinkListener {
    // 设备信息入网
    void onSmartLinked(int iRet, FosDiscovery_Node node);
}
