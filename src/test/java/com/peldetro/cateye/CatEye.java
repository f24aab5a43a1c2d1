package com.peldetro.cateye;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;

import standin.intercom.IntercomServer;

/** A new user with one cat-eye, reaching its main screen from the device grid as SelfFragment opens it. */
final class CatEye {
    static IntercomServer srv;
    static JsonObject device;

    private CatEye() {
    }

    static BrivaroMainActivity open(String user, String bid, boolean online) throws Exception {
        if (srv == null) {
            srv = IntercomServer.start();
        }
        BrivaroManager.BRIVARO_URL = srv.address();
        if (BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogout(); // as when an earlier test's screen closed
        }
        Host.cloud().addAccount(user, "pw123456");
        device = Host.cloud().addDevice(user, 2, "Front door", bid);
        device.addProperty("isOnline", "" + online);
        srv.addDevice(user, bid, "Front door");
        srv.setOnline(bid, online);
        HnActivity main = Host.logIn(user, "pw123456");
        GridView grid = main.findViewById(R.id.self_gridLayout);
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        grid.performItemClick(null, 0, 0);
        BrivaroMainActivity eye = Host.next(main, 5000);
        Host.waitFor(() -> BrivaroManager.isLogin, 5000);
        return eye;
    }

    /** The user leaves the screen and comes back to it. */
    static void resume(android.app.Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }
}
