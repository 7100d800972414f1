/*
 * Lays out UserVIPInfo entries in pairs, two per list row, so the row count reported to the list
 * view is the entry count halved and rounded up. getView turns row position p into entry indices
 * 2p and 2p+1, fills the left column from the first and the right column from the second when it
 * exists. Row views are inflated once and their children cached in a ViewHolder kept on the row,
 * so recycled rows skip the lookups. Both image and text are resolved with the context passed to
 * the constructor.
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

import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

/**
 * 我的VIP adapter
 */
public class MyVIPAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as given by the constructor and read on every getCount and getView call, so it must not
     * be null.
     */
    private List<UserVIPInfo> mVIPInfos = null;

    public MyVIPAdapter(Context context, List<UserVIPInfo> vipInfos) {
        this.context = context;
        this.mVIPInfos = vipInfos;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // For 7 entries this yields 7/2 = 3, plus 1 for the remainder, so 4 rows; for 0 entries it
        // yields 0 rows.
        int count = mVIPInfos.size() / 2;
        if(mVIPInfos.size()%2!=0){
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
            convertView = inflater.inflate(R.layout.ty_shopping_myvip_item, null);
            holder.colLlays[0] = (LinearLayout) convertView.findViewById(R.id.myvip_item_col1);
            holder.colLlays[1] = (LinearLayout) convertView.findViewById(R.id.myvip_item_col2);
            holder.iconimgvs[0] = (ImageView) convertView.findViewById(R.id.myvip_item_col1_iconimgv);
            holder.iconimgvs[1] = (ImageView) convertView.findViewById(R.id.myvip_item_col2_iconimgv);
            holder.descTvs[0] = (TextView) convertView.findViewById(R.id.myvip_item_col1_desc);
            holder.descTvs[1] = (TextView) convertView.findViewById(R.id.myvip_item_col2_desc);
            // Key 1 must match the getTag call on the recycle branch, or the cast there would
            // receive the wrong object.
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        int index_col1 = position * 2;
        int index_col2 = position * 2 + 1;
        // Always in range: the highest row is ceil(n/2)-1, so 2p is at most n-1.
        UserVIPInfo vipInfo1 = mVIPInfos.get(index_col1);
        UserVIPInfo vipInfo2 = null;
        // Only the last row of an odd-sized list fails this check.
        if(index_col2 < mVIPInfos.size()){
            vipInfo2 = mVIPInfos.get(index_col2);
        }
        // col1
        ImageUtil.loadImageByUrl(holder.iconimgvs[0], ImageUtil.vip(context,  vipInfo1.getName()));
        String desc1 = vipInfo1.getPrice() + context.getString(R.string.common_unit) + "\n" + context.getString(R.string.common_validity) + vipInfo1.getValidityDay() + " " + context.getString(R.string.common_day);
        holder.descTvs[0].setText(desc1);

        // col2
        if (vipInfo2 != null) {
            // Restores the column, since a reused row may still carry GONE from an earlier bind.
            holder.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(holder.iconimgvs[1], ImageUtil.vip(context,  vipInfo2.getName()));
            String desc2 = vipInfo2.getPrice() + context.getString(R.string.common_unit) + "\n" + context.getString(R.string.common_validity) + vipInfo2.getValidityDay() + " " + context.getString(R.string.common_day);
            holder.descTvs[1].setText(desc2);
        } else {
            holder.colLlays[1].setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches both columns' views; array slot 0 is the left column, slot 1 the right.
     */
    static class ViewHolder {
        LinearLayout colLlays[] = new LinearLayout[2];
        ImageView iconimgvs[] = new ImageView[2];
        TextView descTvs[] = new TextView[2];
    }

}
