/*
 * Binds partitions to grid cells and reports taps through onLinearClick. The last item is an add
 * tile: it shows only its add icon, and tapping it calls onLinearClick. Other items show defence
 * and disarm icons. Tapping one clears the highlight on every recorded holder, highlights that
 * cell, stores its position in sum and calls onGetPartion. A long press calls onLongLinearClick
 * only on the cell last stored in sum, and never when sum is 0. The listener must be set before
 * any tap.
 */
package com.peldetro.activity.lhd8006.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.bean.Partition;

import java.util.ArrayList;
import java.util.List;

//分区gridview适配器
public class GridviewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Position painted with the checked background when a cell is bound.
     */
    private int num = 0;
    /**
     * Last selected position, set by setSum or by a tap; it gates long presses.
     */
    private int sum = 0;
    private onLinearClick onLinearClick;
    private List<Partition> partitionList;
    private Partition partition;
    private LayoutInflater layoutInflater;
    /**
     * Holders recorded on each bind so a tap can clear every highlight.
     */
    private List<ViewHold> viewHoldList;

    public GridviewAdapter(Context context, List<Partition> partitionList) {
        this.context = context;
        this.partitionList = partitionList;
        layoutInflater = LayoutInflater.from(context);
        viewHoldList = new ArrayList<>();
    }

    public void setNum(int num) {
        this.num = num;
    }
    public void setSum(int sum) {
        this.sum = sum;
    }
    public void setOnLinearClick(onLinearClick onLinearClick) {
        this.onLinearClick = onLinearClick;
    }
    @Override
    public int getCount() {
        return partitionList.size();
    }
    @Override
    public Object getItem(int position) {
        return partitionList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHold viewHold;
        // The shared partition field is reassigned on every bind before it is read.
        partition = partitionList.get(position);
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.module_activity_lhd8006_gridview_item, parent, false);
            viewHold.defence = (ImageView) convertView.findViewById(R.id.defence);
            viewHold.disarm = (ImageView) convertView.findViewById(R.id.disarm);
            viewHold.add = (ImageView) convertView.findViewById(R.id.add);
            viewHold.title = (TextView) convertView.findViewById(R.id.title);
            viewHold.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.reletive);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // One holder is added per bind, so recycled holders appear more than once; the clearing
        // loop still works with repeats.
        viewHoldList.add(viewHold);
        // With 4 partitions, position 3 becomes the add tile and positions 0 to 2 become real
        // partitions.
        if (partitionList.size() - 1 == position) {
            viewHold.defence.setVisibility(View.INVISIBLE);
            viewHold.disarm.setVisibility(View.INVISIBLE);
            viewHold.add.setVisibility(View.VISIBLE);
            viewHold.add.setImageResource(partition.getAdd());
        } else {
            viewHold.defence.setVisibility(View.VISIBLE);
            viewHold.disarm.setVisibility(View.VISIBLE);
            viewHold.defence.setImageResource(partition.getDefence());
            viewHold.disarm.setImageResource(partition.getDisarm());
            viewHold.add.setVisibility(View.INVISIBLE);
        }
        viewHold.title.setText(partition.getName());
        viewHold.relativeLayout.setBackgroundResource((position == num) ? R.mipmap.lhd8006_partition_background_checked : R.mipmap.lhd8006_partition_background);
        viewHold.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (partitionList.size() - 1 == position) {
                    onLinearClick.onLinearClick();
                } else {
                    // A tap changes sum but not num, so a later rebind paints the highlight from
                    // num, not from this tap.
                    sum = position;
                    for (int i = 0; i < viewHoldList.size(); i++) {
                        viewHoldList.get(i).relativeLayout.setBackgroundResource(R.mipmap.lhd8006_partition_background);
                    }
                    viewHold.relativeLayout.setBackgroundResource(R.mipmap.lhd8006_partition_background_checked);
                    onLinearClick.onGetPartion(position);
                }
            }
        });
        viewHold.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With sum set to 2, only a long press on position 2 fires. With sum at 0, no long
                // press fires, even on position 0.
                if (sum == position&&sum != 0) {
                    onLinearClick.onLongLinearClick(position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    public class ViewHold {
        private ImageView defence;
        private ImageView disarm;
        private ImageView add;
        private TextView title;
        private RelativeLayout relativeLayout;
    }

    public interface onLinearClick {
        void onLinearClick();

        void onLongLinearClick(int position);

        void onGetPartion(int position);
    }
}
