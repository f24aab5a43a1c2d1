/*
 * Sets the box-setup screen layout on creation and does nothing else.
 */
package com.peldetro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peldetro.R;

public class BoxSet extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setbox_activity);
    }
}
