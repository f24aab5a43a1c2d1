/*
 * Shows the remote_control_activity layout as a plain screen and adds no behavior beyond setting
 * it.
 */
package com.peldetro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peldetro.R;

public class RemoteControl extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_control_activity);

    }

}
