package com.brivaro.icvss.api;

import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;

/**
 * Makes the one user instance of the process; a new one closes the previous.
 */
public class ICVSSInstanceCreator {
    /**
     * Read and written only inside the two synchronized static methods, so both share the class
     * lock.
     */
    private static ICVSSEngineImpl instance;

    /**
     * The previous engine is closed before the new one is built, so two engines never run at once.
     */
    public static synchronized ICVSSUserInstance createUserInstance(ICVSSRoleType role, ICVSSListener listener) {
        close();
        instance = new ICVSSEngineImpl(role, listener);
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
