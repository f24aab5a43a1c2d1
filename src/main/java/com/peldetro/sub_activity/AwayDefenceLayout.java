/*
 * Shows the away_defence_layout screen, setting it as the content view in onCreate and adding no
 * behaviour.
 */
package com.peldetro.sub_activity;

import android.app.Activity;
import android.os.Bundle;

import com.peldetro.R;

public class AwayDefenceLayout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.away_defence_layout);
    }
}
