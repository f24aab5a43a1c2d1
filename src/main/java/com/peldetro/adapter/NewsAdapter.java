/*
 * Binds News items into list rows built from the item_news_message layout, filling in the title,
 * content and addOn text. Each adapter creates one cube image loader and uses it to fetch every
 * row's thumbnail. Binding the last row asks the OnLastListener for the next page, so paging is
 * driven by the list requesting its final view.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.News;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;

public class NewsAdapter extends CommonBaseAdapter<News> {


    private ImageLoader imageLoader;
    private OnLastListener listener;

    public NewsAdapter(Context context, List<News> data, OnLastListener listener) {
        super(context, data, R.layout.item_news_message);
        this.imageLoader = ImageLoaderFactory.create(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        CubeImageView image = (CubeImageView) holder.getView(R.id.image);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView message = (TextView) holder.getView(R.id.message);
        TextView date = (TextView) holder.getView(R.id.date);
        title.setText(datas.get(position).getTitle());
        message.setText(datas.get(position).getContent());
        date.setText(datas.get(position).getAddOn());
        // The placeholder goes first so a recycled row never shows the previous item's thumbnail
        // while the new one loads.
        image.setImageResource(R.mipmap.news_default);
        image.loadImage(imageLoader, datas.get(position).getThumb());
        // This runs every time the final row is bound. For example, with 20 items, binding
        // position 19 calls doQueryNext, and binding it again calls it again.
        if (position == getCount() - 1 && listener != null) {
            listener.doQueryNext();
        }
        return holder.getConvertView();
    }

}
