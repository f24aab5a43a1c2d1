package com.peldetro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.FittingSetActivity;
import com.peldetro.activity.T1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FittingTest {

    static final String DOOR = "LH03120AABBCCDD0001";

    @Test
    public void addByScanSetUpHistoryAndDelete() throws Exception {
        T1Activity t1 = Gw.open("fit@example.com", 1, T1Test.T1_3);
        assertTrue(Host.waitFor(() -> Gw.lit(t1, R.id.t1_mode_disalarm_string), 5000));
        t1.findViewById(R.id.t1_add_device).performClick();
        Activity kind = Host.next(t1, 2000);
        kind.findViewById(R.id.button2).performClick();
        Gw.back(t1, kind);
        Activity scan = Host.next(t1, 2000);
        EditText code = Host.texts(scan.getWindow().getDecorView()).isEmpty() ? null : find(scan);
        code.setText(DOOR);
        ((android.view.ViewGroup) code.getParent()).getChildAt(((android.view.ViewGroup) code.getParent()).indexOfChild(code) + 1).performClick();
        Gw.back(t1, scan);
        ListView list = t1.findViewById(R.id.t1_device_list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals(DOOR, part().get("barcode").getAsString());
        Host.shoot(t1, "fitting-added");

        list.performItemClick(null, 0, 0);
        FittingSetActivity set = Host.next(t1, 2000);
        set.onclick_reset_name(null);
        ((EditText) set.findViewById(R.id.t1_fitting_input_name)).setText("Back door");
        set.onclick_reset_name_finish(null);
        assertTrue(Host.waitFor(() -> "Back door".equals(part().get("name").getAsString()), 5000));
        set.findViewById(R.id.t1_fitting_position_layout).performClick();
        Gw.pick(2);
        assertTrue(Host.waitFor(() -> !part().get("location").getAsString().isEmpty(), 5000));
        set.findViewById(R.id.away_enable).performClick();
        assertTrue(Host.waitFor(() -> "false".equals(part().get("masterAwayDefend").getAsString()), 5000));
        Host.shoot(set, "fitting-set");

        Gw.event("{devicePartId:'" + part().get("devicePartId").getAsString() + "',triggerType:'4',alarmType:'1'}");
        set.onclick_history(null);
        Activity history = Host.next(set, 2000);
        ListView events = history.findViewById(R.id.main);
        assertTrue(Host.waitFor(() -> events.getAdapter().getCount() == 1, 5000));
        Host.shoot(history, "fitting-history");

        FittingSetActivity again = Host.open(FittingSetActivity.class, set.getIntent());
        assertEquals("Back door", ((TextView) again.findViewById(R.id.t1_fitting_type)).getText().toString());
        again.onclick_delete(null);
        Gw.ok();
        assertTrue(Host.waitFor(() -> Gw.device.getAsJsonArray("children").size() == 0, 5000));
    }

    private static EditText find(Activity a) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof EditText) return (EditText) root.getChildAt(i);
        return null;
    }

    private static JsonObject part() {
        return Gw.device.getAsJsonArray("children").get(0).getAsJsonObject();
    }
}
