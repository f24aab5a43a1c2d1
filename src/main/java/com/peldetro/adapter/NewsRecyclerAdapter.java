/*
 * RecyclerView counterpart of the list news adapter. ViewHold inflates item_news_message once and
 * caches its four views. onBindViewHolderAbs fills them from the News at that position, loads the
 * thumbnail over a placeholder, and on the last position asks the listener for the next page. A
 * one-shot Timer started in the constructor sets loadComplete, which callers read through
 * isLoadComplete.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonBaseRecyclerAdapter;
import com.ralsanix.News;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsRecyclerAdapter extends CommonBaseRecyclerAdapter<News> {


    private ImageLoader imageLoader;
    private CommonBaseAdapter.OnLastListener listener;
    /**
     * Starts false and becomes true only once, ten seconds after construction; nothing resets it.
     */
    private boolean loadComplete = false;

    public NewsRecyclerAdapter(Context context, List<News> data, CommonBaseAdapter.OnLastListener listener) {
        super(context, data, R.layout.item_news_message);
        this.imageLoader = ImageLoaderFactory.create(context);
        this.listener = listener;

        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once, on the Timer's own background thread rather than the UI thread, 10 *
                // 1000 ms after the adapter is built.
                loadComplete = true;
            }
        },10 * 1000);
    }


    @Override
    public ViewHold onCreateViewHolderAbs(ViewGroup parent) {
        return new ViewHold(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolderAbs(RecyclerView.ViewHolder abs, final int position) {
        ViewHold holder = (ViewHold) abs;
        holder.title.setText(datas.get(position).getTitle());
        holder.message.setText(datas.get(position).getContent());
        holder.date.setText(datas.get(position).getAddOn());
        holder.image.setImageResource(R.mipmap.news_default);
        holder.image.loadImage(imageLoader, datas.get(position).getThumb());
        // With getItemCount() of 15, binding position 14 triggers doQueryNext, and it fires again
        // whenever that position is bound again.
        if (position == getItemCount() - 1 && listener != null) {
            listener.doQueryNext();
        }

    }

    /**
     * Looks up the four views once per inflated item, so rebinding a recycled holder skips
     * findViewById.
     */
    class ViewHold extends CommonRecyclerViewHolder {

        CubeImageView image;
        TextView title;
        TextView message;
        TextView date;

        public ViewHold(View itemView) {
            super(itemView);
            image = (CubeImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            message = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }

    public boolean isLoadComplete(){
        return loadComplete;
    }
}
