package com.gallelor.hf.smartlink;

/**
 * Calls from MulticastSmartLinker, on the main thread.
 */
public interface OnSmartLinkListener {
    /**
     * A module answered; called once per module.
     */
    void onLinked(SmartLinkedModule module);

    /**
     * The link time ended after at least one module answered.
     */
    void onCompleted();

    /**
     * The link time ended with no module answering.
     */
    void onLinkTimeOut();
}
