package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.lht201.LHT201Activity;
import com.peldetro.control.LHT201Manage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lht201Test {

    @Test
    public void armLiveViewAndHistoryFromTheDeviceList() throws Exception {
        LHT201Activity cam = Gw.openWith("cam@example.com", 4, "LH10411AABBCCDDEE04",
                () -> Gw.device.addProperty("tutkSn", "TUTKAABBCCDDEE04AAAA"));
        assertTrue(Host.waitFor(() -> Gw.lit(cam, R.id.t1_mode_disalarm_string), 5000));
        Host.shoot(cam, "lht201-main");
        cam.findViewById(R.id.t1_mode_away).performClick();
        assertTrue(Host.waitFor(() -> Gw.lit(cam, R.id.t1_mode_away_string), 10000));
        assertEquals("1", Gw.get("defendState"));

        cam.onclick_play(null);
        Activity video = Host.next(cam, 3000);
        Host.waitFor(() -> false, 2000);
        Host.shoot(video, "lht201-video");
        video.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        Activity history = Host.next(video, 5000);
        Host.shoot(history, "lht201-history");
    }
}
