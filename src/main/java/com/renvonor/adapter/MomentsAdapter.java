/*
 * Lists a user's moments, one ty_user_moment_item row per MomentInfo, reusing rows through a
 * ViewHolder cached on the row under tag key 1. For each moment getView shows the detail text, the
 * creation date built from its timestamp and the reply count, and shows the picture only when the
 * moment has a resource. getItem returns the MomentInfo at the position.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.model.entity.MomentInfo;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class MomentsAdapter extends BaseAdapter {
    private List<MomentInfo> mMomentInfos;
    private Context context;
    private LayoutInflater inflater;

    public MomentsAdapter(Context context, List<MomentInfo> momentInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mMomentInfos = momentInfos;
    }

    @Override
    public int getCount() {
        return mMomentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMomentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent the root's layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.ty_user_moment_item, null);

            viewHolder.itemImgv = (ImageView) convertView.findViewById(R.id.moment_item_imgv);
            viewHolder.detailTv = (TextView) convertView.findViewById(R.id.moment_item_detail);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.moment_item_date);
            viewHolder.replyCountTv = (TextView) convertView.findViewById(R.id.moment_item_replycount);

            // The holder is stored under key 1 and read back under the same key when the row is
            // reused.
            TagHelper.setTag(convertView, 1, viewHolder);
        } else {
            viewHolder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }
        MomentInfo momentInfo = mMomentInfos.get(position);
        EmotionView.setEditText(context, viewHolder.detailTv, momentInfo.getDetail());
        viewHolder.dateTv.setText(DateUtil.getDateByTimestamp(momentInfo.getCreatetime()));
        // Concatenating with "" makes the count a String, so setText shows the number instead of
        // treating it as a resource id.
        viewHolder.replyCountTv.setText(momentInfo.getReplynum() + "");
        // A null or empty resource hides the image. Visibility is set in both branches because a
        // recycled row may still be in the other state, for example showing the previous moment's
        // picture.
        if (momentInfo.getResource() != null && !"".equals(momentInfo.getResource())) {
            viewHolder.itemImgv.setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(viewHolder.itemImgv, ImageUtil.album(context, momentInfo.getResource(), Integer.valueOf(momentInfo.getUserid()), "D"));
        } else {
            viewHolder.itemImgv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's four child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView itemImgv;
        TextView detailTv;
        TextView dateTv;
        TextView replyCountTv;
    }
}
