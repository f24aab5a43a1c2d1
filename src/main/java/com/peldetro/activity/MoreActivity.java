/*
 * Shows the more_activity layout as a plain screen, with no logic of its own beyond setting the
 * layout.
 */
package com.peldetro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peldetro.R;

/**
 * 更多界面
 */
public class MoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

    }

}
