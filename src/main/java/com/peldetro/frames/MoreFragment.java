/*
 * Shows the more_activity layout as a fragment with no listeners or state, keeping the inflated
 * view in a package-visible field.
 */
package com.peldetro.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetro.R;

public class MoreFragment extends Fragment {
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstances) {
        view = inflater.inflate(R.layout.more_activity,null);
        return view;
    }
}
