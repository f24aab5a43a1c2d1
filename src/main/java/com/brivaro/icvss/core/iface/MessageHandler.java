package com.brivaro.icvss.core.iface;

import com.brivaro.icvss.core.impl.Message2;

/**
 * A module of the engine. Each module takes the calls it cares about; the rest do nothing.
 */
public interface MessageHandler {
    default void handleMessage(Message2 msg) {
    }

    default void onMessage(Message2 msg) {
    }

    default void onResponse(Message2 rsp) {
    }

    default void onRoleChanged(ICVSSRoleType newRole) {
    }

    default void setRoleType(ICVSSRoleType type) {
    }

    /**
     * Engine close calls release on settings, stop on alarm and reset on zigbee, one each.
     */
    default void release() {
    }

    default void reset() {
    }

    default void stop() {
    }
}
