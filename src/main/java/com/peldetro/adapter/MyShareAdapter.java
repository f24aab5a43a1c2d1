/*
 * Lists shared devices, each row showing an icon chosen by device type, a name and the date it was
 * added. update swaps in a new list reference and redraws, and a null list gives zero rows. Row
 * views are reused through an InfoHolder stored in the view tag.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.ShareInfo;
import com.peldetro.helper.DateHelper;

import java.util.List;

public class MyShareAdapter extends BaseAdapter{
	
	private List<ShareInfo> shareInfos;
	private Context context;
	public MyShareAdapter(Context context, List<ShareInfo> shareInfos) {

		this.shareInfos = shareInfos;
		this.context=context;
	}
	public void update(List<ShareInfo> shareInfos){
		this.shareInfos=shareInfos;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return shareInfos==null?0:shareInfos.size();
	}

	@Override
	public ShareInfo getItem(int position) {
		if(shareInfos!=null)
			return shareInfos.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoHolder holder = new InfoHolder();
		// The view lookups happen only when a row is first inflated, and reused rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_share_item, null);
			holder.iv=(ImageView) convertView. findViewById(R.id.myShareItem_ivIco);
			holder.tvName=(TextView) convertView.findViewById(R.id.myShareItem_tvShareName);
			holder.tvDate=(TextView) convertView.findViewById(R.id.myShareItem_tvShareDate);
			convertView.setTag(holder);
		}else{
			holder=(InfoHolder) convertView.getTag();
		}
		//加载图片
		int type=shareInfos.get(position).getType();
		// Types 1101 and 1102 share an icon, and types not listed set no icon here.
		switch (type) {
		case 2:
			holder.iv.setImageResource(R.mipmap.interconnected_cat);
			break;
		case 3:
			holder.iv.setImageResource(R.mipmap.f1_ico);
			break;
		case 4:
			holder.iv.setImageResource(R.mipmap.lht201_ico);
			break;
		case 1:
			holder.iv.setImageResource(R.mipmap.t1_ico);
			break;
		case 1001:
			holder.iv.setImageResource(R.mipmap.interconnected_c6);
			break;
		case 1002:
			holder.iv.setImageResource(R.mipmap.interconnected_c2c);
			break;
		case 1101:
		case 1102:
			holder.iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
			break;
		case 1103:
			holder.iv.setImageResource(R.mipmap.interconnected_foscam2403);
			break;
		case 1104:
			holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
			break;
		default:
			break;
		}
		holder.tvName.setText(shareInfos.get(position).getName());
		// getAddOn must be a numeric string, because Long.valueOf throws NumberFormatException
		// otherwise. The resulting number is formatted by DateHelper.transDate.
		String date=DateHelper.transDate(Long.valueOf(shareInfos.get(position).getAddOn()));
		holder.tvDate.setText(date);
		return convertView;
	}
	
	private class InfoHolder{
		private ImageView iv;
		private TextView tvName;
		private TextView tvDate;
	}

}
