package com.peldetro.cateye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatEyeMainTest {

    @Test
    public void mainScreenLogsInAndShowsTheDevice() throws Exception {
        BrivaroMainActivity eye = CatEye.open("cat1@example.com", "BID1", true);
        assertTrue(Host.waitFor(() -> BrivaroManager.dynamicUid != null, 5000));
        assertEquals("Front door", ((TextView) eye.findViewById(R.id.brivaro_MainTop_title)).getText().toString());
        Host.shoot(eye, "cateye-main");
    }
}
