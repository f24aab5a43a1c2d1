package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.peldetro.cameras.FoscamLiveViewTest.shown;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FoscamAlarmPlaybackTest {

    @After
    public void leave() {
        Cams.closeAll();
    }

    @Test
    public void recordListOfTodayPlaysOneAndAnEmptyDayShowsNone() throws Exception {
        Cams.foscam("13900000051", 1101, "FOSC00000051");
        FoscamRealPlayActivity live = FoscamLiveViewTest.play("13900000051", "FOSC00000051");
        live.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        FoscamAlarmRecordPlaybackActivity records = Host.next(live, 2000);
        Cams.opened.add(records);
        ListView list = records.findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertFalse(shown(records, R.id.foscamNoAlarmRecords));
        Host.shoot(records, "foscam-alarm-records");

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(() -> shown(records, R.id.foscam_alarmRecordPlayBack_surfaceView)
                && !shown(records, R.id.foscamLoadingPlayBacknimation), 5000));
        assertFalse(shown(records, R.id.center_playControl));

        records.findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = find(picker, NumberPicker.class);
        year.setValue(year.getValue() > 0 ? year.getValue() - 1 : year.getValue() + 1);
        find(picker, Button.class).performClick();
        assertTrue(Host.waitFor(() -> shown(records, R.id.foscamNoAlarmRecords), 5000));
        assertEquals(0, list.getAdapter().getCount());
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
