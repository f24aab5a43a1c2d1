/*
 * Lists friend entries either as requests waiting for validation (type 1) or as requests with a
 * pass button (type 2). The update methods change the caller's list in place and then notify the
 * view. A tap on the pass button reports the row position and a content string to the
 * OnItemEventListener, if one has been set.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.FriendData;

import java.util.List;

public class NewFriendManifestAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendData> mFriends;
	private OnItemEventListener itemEventListener;
	
	public NewFriendManifestAdapter(Context context,List<FriendData> list){
		mFriends=list;
		mContext=context;
	}
	//添加
	public void updateAddData(FriendData data){
		// Appends to the list the caller passed in, so the caller's list sees the change too.
		mFriends.add(data);
		this.notifyDataSetChanged();
	}
	
	public void updateData(List<FriendData> list){
		// The list is cleared and the view notified as invalidated before the new entries are
		// added and notifyDataSetChanged is called.
		mFriends.clear();
		this.notifyDataSetInvalidated();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mFriends.addAll(list);
		this.notifyDataSetChanged();
	}
	public void updateDelLast(){
		// An empty list is left as it is, but the view is still notified.
		if(mFriends.size()!=0){
			mFriends.remove(mFriends.size()-1);
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public FriendData getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InfoHolder holder=new InfoHolder();
		String content="";
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.new_friend_item, null);
			holder.tv=(TextView) convertView.findViewById(R.id.newFriendItem_contentText);
			holder.tvPassValidate=(TextView) convertView.findViewById(R.id.newFriendItem_passValidateBt);
			holder.tvWaitValidate=(TextView) convertView.findViewById(R.id.newFriendItem_waitValidateText);
			//初始化按钮监听
			MyItemOnClickListener mOnClickListener=new MyItemOnClickListener(position,"");
			holder.tvPassValidate.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		}else{
			holder=(InfoHolder) convertView.getTag();
		}
		//根据Type类型不同展示不同的文字和效果
		switch (mFriends.get(position).getType()) {
		// Type 1 shows the waiting label and hides the pass button. The text is the full name, or
		// the username when the full name is empty.
		case 1:
			holder.tvWaitValidate.setVisibility(View.VISIBLE);
			holder.tvPassValidate.setVisibility(View.INVISIBLE);
			String fullname=mFriends.get(position).getToFullname();
			content=TextUtils.isEmpty(fullname)?mFriends.get(position).getToUsername():fullname;
			holder.tv.setText(content);
			break;
		case 2:	
			holder.tvWaitValidate.setVisibility(View.INVISIBLE);
			holder.tvPassValidate.setVisibility(View.VISIBLE);
			// The content passed to the listener holds the username, "\n\r" and the message, while
			// the row shows only the username.
			content=new StringBuffer().append(mFriends.get(position).getToUsername()).append("\n\r").append(mFriends.get(position).getContent()).toString();
			String name=mFriends.get(position).getToUsername();
			holder.tv.setText(name);
			break;
		}
		// A new listener on every bind keeps the position and content in step with the row this
		// recycled view now shows. For types other than 1 and 2, content stays "" and the
		// visibilities are not changed.
		MyItemOnClickListener mOnClickListener=new MyItemOnClickListener(position,content);
		holder.tvPassValidate.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	public void setItemEventListener(OnItemEventListener itemEventListener) {
		this.itemEventListener = itemEventListener;
	}


	public interface OnItemEventListener{
		public void onItemEvent(int position,String content);
	}
	
	private class MyItemOnClickListener implements View.OnClickListener{
		private int mPosition;
		private String content;
		
		/**
		 * Position and content are fixed when the row is bound, so the callback reports the row as
		 * it was at that time.
		 */
		public MyItemOnClickListener(int position,String data){
			mPosition=position;
			content=data;
		}
		
		@Override
		public void onClick(View v) {
			// Taps are ignored until setItemEventListener has been called.
			if(NewFriendManifestAdapter.this.itemEventListener!=null){
				NewFriendManifestAdapter.this.itemEventListener.onItemEvent(mPosition,content);
			}
		}
		
	}
	
	private class InfoHolder{
		private TextView tv;
		private TextView tvPassValidate;
		private TextView tvWaitValidate;
		private ImageView iv;
	}
}
