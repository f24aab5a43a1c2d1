/*
 * Holds the context, row list and row layout id, and forwards RecyclerView's create and bind calls
 * to the abstract onCreateViewHolderAbs and onBindViewHolderAbs, so subclasses implement only
 * those two.
 */
package com.peldetro.myClass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView form of CommonBaseAdapter; subclasses build and bind their own holders.
 */
public abstract class CommonBaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> datas;
    protected int resourceId;

    public CommonBaseRecyclerAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        this.datas = datas;
        this.resourceId = resourceId;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderAbs(ViewGroup parent);

    public abstract void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position);

    /**
     * viewType is ignored: every row gets its holder from the same onCreateViewHolderAbs.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderAbs(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolderAbs(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * A plain holder that keeps only the row view, for subclasses that need no extra fields.
     */
    public static class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

        public CommonRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
