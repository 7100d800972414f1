/*
 * Lays out VIP offers two per row in a list: row p shows offers 2p and 2p+1, and the second column
 * is hidden when the last row has only one offer. A row's views are cached in a ViewHolder stored
 * as a tag on the row view and reused when Android passes that view back for recycling. Each buy
 * button carries its offer's list index as a tag, and the adapter itself handles the click,
 * passing that index to the listener given at construction.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.model.entity.VipInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class VipAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<VipInfo> mVipInfos;
    private Context context;
    private VipAdapterListener vipAdapterListener;

    public VipAdapter(Context context, List<VipInfo> mVipInfos, VipAdapterListener vipAdapterListener) {
        this.context = context;
        this.mVipInfos = mVipInfos;
        this.vipAdapterListener = vipAdapterListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rounds the row count up, e.g. 5 offers give 2 + 1 = 3 rows and 4 offers give 2.
        int count = mVipInfos.size() / 2;
        if (mVipInfos.size() % 2 != 0) {//这是为了如果VipInfo的数量是单数的话，就另开一行
            count += 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not a VipInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_shopping_vip_item, null);
            //每个VipInfo块的Layout
            vh.colLlays[0] = (LinearLayout) convertView.findViewById(R.id.vip_item_col1);
            vh.colLlays[1] = (LinearLayout) convertView.findViewById(R.id.vip_item_col2);
            //每个VipInfo对应的image
            vh.iconimgvs[0] = (ImageView) convertView.findViewById(R.id.vip_item_col1_iconimgv);
            vh.iconimgvs[1] = (ImageView) convertView.findViewById(R.id.vip_item_col2_iconimgv);
            //每个VipInfo对应的价格文本
            vh.priceTvs[0] = (TextView) convertView.findViewById(R.id.vip_item_col1_pricetv);
            vh.priceTvs[1] = (TextView) convertView.findViewById(R.id.vip_item_col2_pricetv);
            //每个VipInfo对应的购买按钮
            vh.buybtns[0] = (Button) convertView.findViewById(R.id.vip_item_col1_buybtn);
            vh.buybtns[1] = (Button) convertView.findViewById(R.id.vip_item_col2_buybtn);

            // Storing the holder under tag key 1 lets a recycled convertView skip the findViewById
            // lookups.
            TagHelper.setTag(convertView, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        // Row 2 covers offers 4 and 5; index1 always exists because getCount never yields a row
        // past the last offer, while index2 is checked below.
        int index1 = position * 2;
        int index2 = position * 2 + 1;
        VipInfo vipInfo1 = mVipInfos.get(index1);
        VipInfo vipInfo2 = null;
        if (index2 < mVipInfos.size()) {
            vipInfo2 = mVipInfos.get(index2);
        }

        Logger.d(ImageUtil.vip(context, vipInfo1.getId()));
        ImageUtil.loadImageByUrl(vh.iconimgvs[0], ImageUtil.vip(context, vipInfo1.getId()));

        vh.priceTvs[0].setText(vipInfo1.getPrice() + convertView.getContext().getResources().getString(R.string.common_unit));
        // The list index, not the row position, is stored under key 10 for onClick to read back.
        TagHelper.setTag(vh.buybtns[0], 10, index1);
        vh.buybtns[0].setOnClickListener(this);

        if (vipInfo2 != null) {
            // Reset to VISIBLE because a recycled row may have had its second column hidden for an
            // odd last row.
            vh.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(vh.iconimgvs[1], ImageUtil.vip(context, vipInfo2.getId()));
            vh.priceTvs[1].setText(vipInfo2.getPrice() + convertView.getContext().getResources().getString(R.string.common_unit));
            TagHelper.setTag(vh.buybtns[1], 10, index2);
            vh.buybtns[1].setOnClickListener(this);
        } else {//如果为空
            vh.colLlays[1].setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The index refers to mVipInfos, e.g. the right button of row 1 reports 3.
        int index = (Integer) TagHelper.getTag(view, 10);
        vipAdapterListener.clickVipItem(index);
    }

    static class ViewHolder {
        LinearLayout[] colLlays = new LinearLayout[2];
        ImageView[] iconimgvs = new ImageView[2];
        TextView[] priceTvs = new TextView[2];
        Button[] buybtns = new Button[2];
    }

    public interface VipAdapterListener {
        void clickVipItem(int index);
    }
}
