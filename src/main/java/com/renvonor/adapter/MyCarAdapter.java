/*
 * Shows a list of CarInfo entries two to a row, so the list view sees about half as many rows as
 * there are entries. getCount rounds the row count up for an odd-sized list, and getView maps row
 * position p to list indices 2p and 2p+1. Each new row view is inflated once, its child views are
 * cached in a ViewHolder attached to it, and recycled views are refilled from that holder. The
 * right column is hidden on a row with no second entry. The list given to the constructor is
 * stored as passed and read on every call.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.model.entity.CarInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

/**
 * 我的坐骑 adapter
 */
public class MyCarAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly by getCount and getView, so it must be non-null and stay in step with
     * notifications to the list view.
     */
    private List<CarInfo> mCarInfos = null;

    public MyCarAdapter(Context context, List<CarInfo> carInfos) {
        this.context = context;
        this.mCarInfos = carInfos;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // Integer division plus one for a remainder gives ceil(size/2); for 5 entries, 5/2 = 2 and
        // 5%2 = 1, so 3 rows.
        int count = mCarInfos.size() / 2;
        if(mCarInfos.size()%2!=0){
            count = count + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_shopping_mycar_item, null);
            holder.colLlays[0] = (LinearLayout) convertView.findViewById(R.id.mycar_item_col1);
            holder.colLlays[1] = (LinearLayout) convertView.findViewById(R.id.mycar_item_col2);
            holder.iconimgvs[0] = (ImageView) convertView.findViewById(R.id.mycar_item_col1_iconimgv);
            holder.iconimgvs[1] = (ImageView) convertView.findViewById(R.id.mycar_item_col2_iconimgv);
            holder.descTvs[0] = (TextView) convertView.findViewById(R.id.mycar_item_col1_desc);
            holder.descTvs[1] = (TextView) convertView.findViewById(R.id.mycar_item_col2_desc);
            // The holder is stored under key 1, the same key read back on the recycle path below.
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        Context viewContext = convertView.getContext();
        // Row 2 covers entries 4 and 5; with 5 entries, index 5 is past the end and the second
        // column stays empty.
        int index_col1 = position * 2;
        int index_col2 = position * 2 + 1;
        // Safe for every row getCount reports: p ≤ ceil(n/2)-1 gives 2p ≤ n-1.
        CarInfo carInfo1 = mCarInfos.get(index_col1);
        CarInfo carInfo2 = null;
        if (index_col2 < mCarInfos.size()) {
            carInfo2 = mCarInfos.get(index_col2);
        }
        // col1
        ImageUtil.loadImageByUrl(holder.iconimgvs[0], ImageUtil.car(context, carInfo1.getImg(), "A"));
        // Text is price plus unit, a line break, then the validity label, the day count, a space
        // and the day word.
        String desc1 = carInfo1.getPrice() + viewContext.getString(R.string.common_unit) + "\n" + viewContext.getString(R.string.common_validity) + carInfo1.getValidityDay() + " " + viewContext.getString(R.string.common_day);
        holder.descTvs[0].setText(desc1);

        // col2
        if (carInfo2 != null) {
            // Set explicitly because a recycled row may have had this column hidden for an odd
            // last entry.
            holder.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(holder.iconimgvs[1], ImageUtil.car(context, carInfo2.getImg(), "A"));
            String desc2 = carInfo2.getPrice() + viewContext.getString(R.string.common_unit) + "\n" + viewContext.getString(R.string.common_validity) + carInfo2.getValidityDay() + " " + viewContext.getString(R.string.common_day);
            holder.descTvs[1].setText(desc2);
        } else {
            holder.colLlays[1].setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Index 0 of each array is the left column and index 1 the right, matching the col1/col2 view
     * ids.
     */
    static class ViewHolder {
        LinearLayout colLlays[] = new LinearLayout[2];
        ImageView iconimgvs[] = new ImageView[2];
        TextView descTvs[] = new TextView[2];
    }

}
