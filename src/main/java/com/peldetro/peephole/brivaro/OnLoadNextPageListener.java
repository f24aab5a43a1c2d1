/*
 * Callback for asking for the next page of records; BrivaroMainActivity implements it and passes
 * itself to its visitor record adapter.
 */
package com.peldetro.peephole.brivaro;

public interface OnLoadNextPageListener {
    public void onLoadNextPage();
}
