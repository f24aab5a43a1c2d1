package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.gallery.GalleryInfo;
import com.peldetro.gallery.LoadCacheImageTool;
import com.peldetro.gallery.OnGalleryListener;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class GalleryAdapter extends CommonBaseAdapter<List<GalleryInfo>>{
	
	/**
	 * Day key in the form yyyy-MM-dd. The slot checks and the header check compare items by these
	 * strings, so two items on the same calendar day match whatever their time of day.
	 */
	private SimpleDateFormat format;
	
	private ImageLoader imageLoader;
	private OnGalleryListener listener;
	private LoadCacheImageTool cacheImageTool;
	private boolean canSelect=false;
	public GalleryAdapter(Context context, List<List<GalleryInfo>> datas,OnGalleryListener listener) {
		super(context, datas, R.layout.item_gallery);
		imageLoader=ImageLoaderFactory.create(context);
		this.listener=listener;
		format=new SimpleDateFormat("yyyy-MM-dd");
		cacheImageTool=new LoadCacheImageTool();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder=CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		// A recycled row may have had slots 1 and 2 hidden for an earlier position, so both are
		// made visible again before this row's data decides.
		holder.getView(R.id.image_1_layout).setVisibility(View.VISIBLE);
		holder.getView(R.id.image_2_layout).setVisibility(View.VISIBLE);		
		// Each row's list must hold at least one item, because index 0 is read here and again for
		// the header.
		List<GalleryInfo> temList=datas.get(position);
		String date=format.format(temList.get(0).getDate());	
		
		final GalleryInfo info_0=temList.get(0);
		CubeImageView image1=(CubeImageView) holder.getView(R.id.image_0);
		image1.loadImage(imageLoader, "file://"+info_0.getFilePath());
		final ImageView selectImage_0=(ImageView) holder.getView(R.id.image_0_select);
		selectImage_0.setVisibility(info_0.isSelect?View.VISIBLE:View.INVISIBLE);
		// A type string that contains "image" hides the video badge, and any other type shows it.
		if(info_0.getType().contains("image"))
			holder.getView(R.id.image_0_video).setVisibility(View.GONE);
		else
			holder.getView(R.id.image_0_video).setVisibility(View.VISIBLE);
		
		holder.getView(R.id.image_0_layout).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The same tap either toggles selection or opens the item, depending on canSelect
				// at the moment of the tap rather than when the row was bound.
				if(canSelect)
				{	
					if(!info_0.isSelect)
						selectImage_0.setVisibility(View.VISIBLE);
					else
						selectImage_0.setVisibility(View.INVISIBLE);			
					info_0.isSelect=!info_0.isSelect;
					checkSelect();
				}
				else
				{				
					listener.show(info_0);
				}
			}
		});
		// Slot 1 is filled only when the second item has the same day as the first; on a different
		// day the slot is hidden.
		if(temList.size()>=2)
		{
			GalleryInfo temInfo=temList.get(1);
			boolean show=format.format(temInfo.getDate()).equals(date);
			if(!show)
				holder.getView(R.id.image_1_layout).setVisibility(View.INVISIBLE);
			if(show)
			{
				final GalleryInfo info_1=temList.get(1);
				CubeImageView image2=(CubeImageView) holder.getView(R.id.image_1);
				image2.loadImage(imageLoader, "file://"+info_1.getFilePath());
				final ImageView selectImage_1=(ImageView) holder.getView(R.id.image_1_select);
				selectImage_1.setVisibility(info_1.isSelect?View.VISIBLE:View.INVISIBLE);
				if(canSelect)
				{
					if(info_1.isSelect)
						selectImage_1.setVisibility(View.VISIBLE);
				}
				
				if(info_1.getType().contains("image"))
					holder.getView(R.id.image_1_video).setVisibility(View.GONE);
				else
					holder.getView(R.id.image_1_video).setVisibility(View.VISIBLE);
				holder.getView(R.id.image_1_layout).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						if(canSelect)
						{	
							if(!info_1.isSelect)
								selectImage_1.setVisibility(View.VISIBLE);
							else
								selectImage_1.setVisibility(View.INVISIBLE);			
							info_1.isSelect=!info_1.isSelect;
							checkSelect();
						}
						else
						{				
							listener.show(info_1);
						}
					}
				});
			}
			
		}
		else
		{
			holder.getView(R.id.image_1_layout).setVisibility(View.INVISIBLE);
		}
		// Slot 2 is filled only when the list holds exactly three items and the third shares the
		// first item's day. Any other size leaves the slot hidden.
		if(temList.size()==3)
		{
			GalleryInfo temInfo=temList.get(2);
			boolean show=format.format(temInfo.getDate()).equals(date);
			if(!show)
				holder.getView(R.id.image_2_layout).setVisibility(View.INVISIBLE);
			if(show)
			{
				final GalleryInfo info_2=temList.get(2);
				CubeImageView image3=(CubeImageView) holder.getView(R.id.image_2);
				image3.loadImage(imageLoader, "file://"+info_2.getFilePath());
				final ImageView selectImage_2=(ImageView) holder.getView(R.id.image_2_select);
				selectImage_2.setVisibility(info_2.isSelect?View.VISIBLE:View.INVISIBLE);
				if(info_2.getType().contains("image"))
					holder.getView(R.id.image_2_video).setVisibility(View.GONE);
				else
					holder.getView(R.id.image_2_video).setVisibility(View.VISIBLE);
				holder.getView(R.id.image_2_layout).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						if(canSelect)
						{	
							if(!info_2.isSelect)
								selectImage_2.setVisibility(View.VISIBLE);
							else
								selectImage_2.setVisibility(View.INVISIBLE);			
							info_2.isSelect=!info_2.isSelect;
							checkSelect();
						}
						else
						{				
							listener.show(info_2);
						}
					}
				});
			}
		}
		else
		{
			holder.getView(R.id.image_2_layout).setVisibility(View.INVISIBLE);
		}
		
		
		
		TextView textView=(TextView) holder.getView(R.id.date);
		textView.setVisibility(View.VISIBLE);
		// The header is hidden when the previous row starts on the same day. For example, rows 4
		// and 5 both starting on the same date show the header only on row 4.
		if(position>0&&format.format(datas.get(position-1).get(0).getDate()).equals(date))
		{		
			textView.setVisibility(View.GONE);
		}
		// Date.getDay gives 0 for Sunday through 6 for Saturday, so R.array.days needs at least
		// seven entries in that order.
		textView.setText(date+"  "+context.getResources().getStringArray(R.array.days)[datas.get(position).get(0).getDate().getDay()]);
		return holder.getConvertView();
	}
	
	/**
	 * Turning selection off clears isSelect on every item in every row. The views are not
	 * refreshed here, so tiles already on screen keep their marks until the list redraws.
	 */
	public void setCanSelect(boolean flag)
	{
		canSelect=flag;
		if(!canSelect)
		{
			for(List<GalleryInfo>dates:datas)
				for(GalleryInfo info:dates)
					info.isSelect=false;
		}
	}
	
	public boolean isCanSelect()
	{
		return canSelect;
	}
	/**
	 * Calls delete on each selected item and then deleteFinish. Items stay in datas, so any
	 * removal from the list is left to the listener.
	 */
	public void doDelete()
	{
		for(List<GalleryInfo> inFoList:datas)
		{
			for(GalleryInfo info:inFoList)
			{
				if(info.isSelect)
					info.delete();
			}
		}
		listener.deleteFinish();
	}
	
	/**
	 * Stops at the first selected item it finds, so the count passed to changeSelect is 0 or 1.
	 */
	private void checkSelect()
	{
		int selectNum=0;
		for(List<GalleryInfo> inFoList:datas)
		{
			boolean break_=false;
			for(GalleryInfo info:inFoList)
			{
				if(info.isSelect)
				{
					selectNum++;
					break_=true;
					break;
				}
			}
			if(break_)
				break;
		}
		listener.changeSelect(true, selectNum);
	}
	private void loadCubeImage(CubeImageView imageView,GalleryInfo info)
	{
		String filePath=info.getFilePath();
		if(info.getType().equals("image"))
			imageView.loadImage(imageLoader, filePath);
		else
		{
			File file=new File(filePath+".thumb");
			if(file.exists())
				imageView.loadImage(imageLoader, file.getAbsolutePath());
			else
				imageView.setImageBitmap(cacheImageTool.getCubeVideoThumb(filePath));
		}
	}
}
