/*
 * Adapter for a gift list that also tracks one selected row view, which the caller sets. getView
 * reuses a convert view through the holder under tag key 1, but inflates a new row when the
 * convert view is the selected one. Each bound row gets a transparent background and its GiftInfo
 * under tag key 22. setBackground turns the selection highlight on or off for a given row through
 * its holder.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.model.entity.GiftInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private List<GiftInfo> mGiftInfos;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The row view the caller marks as selected, kept by reference so getView can tell when it
     * comes back as a convert view.
     */
    private View selectedView;

    public GiftAdapter(Context context, List<GiftInfo> giftInfos) {
        inflater = LayoutInflater.from(context);
        mGiftInfos = giftInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mGiftInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View v) {
        selectedView = v;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // The selected row is never rebound: it keeps the gift that the room sends.
        if (null == view || view == selectedView) {
            view = inflater.inflate(R.layout.ty_gift_item, viewGroup, false);
            vh = new ViewHolder(view);
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }
        GiftInfo g = mGiftInfos.get(i);
        ImageUtil.loadImageByUrl(vh.giftImgv, ImageUtil.gift(context, g.getImg(), "A"));
        vh.nameTv.setText(g.getName());

        // Shows the price followed by the common_money_unit string resource.
        vh.priceTv.setText(g.getPrice() + vh.priceTv.getContext().getString(R.string
                .common_money_unit));
        // Every bind clears the highlight, so a highlighted row has to be marked again with
        // setBackground.
        vh.layout.setBackgroundColor(Color.TRANSPARENT);
        // Tag key 22 lets a click handler read the gift straight from the row view.
        TagHelper.setTag(view, 22, g);
        return view;
    }

    public void setBackground(View v, boolean isSelect) {
        // v must be a row built by getView, which put the holder under tag key 1.
        ViewHolder viewHolder = (ViewHolder) TagHelper.getTag(v, 1);
        if (isSelect) {
            viewHolder.layout.setBackgroundResource(R.drawable.gift_select_bg);
        } else {
            viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    static class ViewHolder {
        @Bind(R.id.gift_item_layout)
        LinearLayout layout;
        @Bind(R.id.gift_item_imgv)
        ImageView giftImgv;
        @Bind(R.id.gift_item_name)
        TextView nameTv;
        @Bind(R.id.gift_item_price)
        TextView priceTv;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
