/*
 * Inflates a row layout once and caches its child views by id. getInstance builds a holder for a
 * null view or recovers the one in the view's tag, marking it reused.
 */
package com.peldetro.myClass;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能描述： 通用 ViewHolder，缓存布局中的子 View
 */
public class CommonViewHolder {

    public boolean SETED = false;//true 表示 viewholer 已使用过

    private View convertView;
    private SparseArray<View> views;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutID) {
        views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
        // Storing the holder in the tag lets getInstance recover it, so recycled views must come
        // from this class.
        convertView.setTag(this);
    }

    public static CommonViewHolder getInstance(Context context, View ConvertView, ViewGroup parent, int layoutId) {
        if (ConvertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        CommonViewHolder viewHolder = (CommonViewHolder) ConvertView.getTag();
        // SETED stays false only for freshly inflated holders.
        viewHolder.SETED = true;
        return viewHolder;
    }


    public View getConvertView() {
        return convertView;
    }

    /**
     * 功能描述： 按 id 查找子 View，并缓存
     *
     * @param id
     * @param <T>
     * @return
     */
    public <T extends View> T getView(int id) {

        View view = views.get(id);
        // A missing id caches null, so later lookups for it search again.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

}
