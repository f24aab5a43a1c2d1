package com.peldetro.myClass;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: keeps the context, the rows and the row layout; subclasses write
 * getView.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    /** Time after creation from which the first pages count as loaded. */
    private static final long LOAD_TIME = 10 * 1000;

    protected Context context;
    protected List<T> datas;
    protected int resourceId;
    /**
     * Fixed at construction; isLoadComplete counts from here.
     */
    private final long createTime = System.currentTimeMillis();

    public CommonBaseAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        // The list is kept as given; later changes to it show after notifyDataSetChanged.
        this.datas = datas;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // Only valid for positions below getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows move.
        return position;
    }

    /**
     * True once the adapter has existed for ten seconds, so a "no more pages" hint is not shown
     * while the first pages are still loading.
     */
    public boolean isLoadComplete() {
        // Measured from construction, not from any load: an adapter made at t answers true from t
        // + 10000 ms.
        return System.currentTimeMillis() - createTime >= LOAD_TIME;
    }

    /**
     * Told when the last row is drawn, to load the next page.
     */
    public interface OnLastListener {
        void doQueryNext();
    }
}
