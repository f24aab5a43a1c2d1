package com.peldetro.activity.lhd8006.activity;

import android.view.View;
import android.widget.AdapterView;

import com.peldetro.R;

import java.util.Arrays;

/**
 * PGM by hand: the state of a tapped partition (away, stay or disarm, defendState 1 to 3) is picked
 * and sent.
 */
public class Lhd8006ManualTriggerActivity extends Lhd8006OutboundDeploymentActivity {

    public Lhd8006ManualTriggerActivity() {
        title = R.string.ls_manual_trigger;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // option1 is the index 0 to 2 of away, stay and disarm. Adding 1 gives defendState 1 to 3,
        // so disarm at index 2 sends 3.
        showPickView(R.string.ls_manual_trigger, Arrays.asList(getString(R.string.t1_set_away),
                getString(R.string.t1_set_stay), getString(R.string.t1_set_disalarm)),
                (option1, option2, option3) -> send(partitions.get(position), option1 + 1));
    }
}
