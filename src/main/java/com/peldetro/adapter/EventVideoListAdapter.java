package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.io.File;
import java.util.List;

public class EventVideoListAdapter extends CommonBaseAdapter<String> {

	private ImageLoader imageVideoLoader;
	private AdapterView.OnItemClickListener listener = null;
	/**
	 * -1 matches no row, so every row starts with its play button.
	 */
	private int loadingPosition = -1;
	private boolean first = true;


	public EventVideoListAdapter(Context context, List<String> datas, ImageLoader imageVideoLoader, AdapterView.OnItemClickListener listener) {
		super(context,datas, R.layout.item_alarm_event_videos);
		this.listener = listener;
		this.imageVideoLoader = imageVideoLoader;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonViewHolder commonViewHolder=CommonViewHolder.getInstance(context,convertView,parent,resourceId);
		CubeImageView cubeImage= (CubeImageView) commonViewHolder.getView(R.id.video);
		File video = new File(datas.get(position));
		// For a missing file, or when first is false, loadImage is not called and the image view
		// is left as it was.
		if (video.exists()) {
			if (first) {//first为true时才加载视频缩略图
				cubeImage.loadImage(imageVideoLoader, "file://" + datas.get(position));
			}
		}
		final ImageButton play = (ImageButton) commonViewHolder.getView(R.id.play);
		// The listener gets a null parent and id 0; only the view and position are meaningful.
		play.setOnClickListener(v -> listener.onItemClick(null, v, position,0));
		final View progress = commonViewHolder.getView(R.id.progress);
		if (position == loadingPosition) {
			progress.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
		} else {
			play.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}

		return commonViewHolder.getConvertView();
	}

	public void setLoadingPosition(int position) {
		this.loadingPosition = position;
		notifyDataSetChanged();
	}

	public int getLoadingPosition() {
		return this.loadingPosition;
	}

	public void setFirst(boolean first) {
		// Does not redraw; it takes effect the next time rows are bound.
		this.first = first;
	}
}
