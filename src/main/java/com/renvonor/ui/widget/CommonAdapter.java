/*
 * Base list adapter that leaves the row count, row binding and row clicks to subclasses, passing
 * each of them the shared data list. getView gets a ViewHolder for the row layout and lets the
 * subclass fill it. It then sets this adapter as the row's click listener and tags the row with
 * its position, which onClick reads back for the subclass. A static helper fills ranking rows for
 * users.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter implements View.OnClickListener {
    protected Context mContext;
    /**
     * The list is assigned by reference in the constructor, so changes to the caller's list show
     * up in getItem and the abstract callbacks.
     */
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        mItemLayoutId = itemLayoutId;
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    @Override
    public int getCount() {
        // The count comes from the subclass and may be smaller than the size of mDatas.
        return getCount(mDatas);
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        getView(position, viewHolder, mDatas);
        View view = viewHolder.getConvertView();
        // Every row shares this adapter as its click listener; the position tag set next tells the
        // rows apart.
        view.setOnClickListener(this);
        TagHelper.setTag(view, 10, position); // 记录条目位置，点击时取回
        return view;
    }



    public void onClick(View view) {
        // Key 10 must match the key used in getView to store the position.
        int position = (Integer) TagHelper.getTag(view, 10);
        onClick(position, view, mDatas);
    }

    public abstract int getCount(List<T> datas);

    public abstract void getView(int position, ViewHolder viewHolder, List<T> datas);

    public abstract void onClick(int position, View v, List<T> datas);


    /**
     * Positions 0 to 2 show a rank medal image and hide the rank text. From position 3 on, the
     * image is hidden and the text shows the one-based rank, so position 3 reads "4".
     */
    public static void getUserView(Context context, int position, ViewHolder viewHolder, List<UserInfo> datas) {
        if (position < 3) {
            viewHolder.getView(R.id.anchor_list_item_rangkimgv).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.anchor_list_item_rangktv).setVisibility(View.GONE);
            switch (position) {
                case 0:
                    viewHolder.setImageResource(R.id.anchor_list_item_rangkimgv, R.mipmap.ty_rank1);
                    break;
                case 1:
                    viewHolder.setImageResource(R.id.anchor_list_item_rangkimgv, R.mipmap.ty_rank2);
                    break;
                case 2:
                    viewHolder.setImageResource(R.id.anchor_list_item_rangkimgv, R.mipmap.ty_rank3);
                    break;
            }
        } else {
            viewHolder.getView(R.id.anchor_list_item_rangkimgv).setVisibility(View.GONE);
            viewHolder.getView(R.id.anchor_list_item_rangktv).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.anchor_list_item_rangktv, String.valueOf(position + 1));
        }
        // The avatar URL is built by ImageUtil.head from the user's head image and id with the
        // fixed "A" argument.
        viewHolder.setImageByUrl(R.id.anchor_list_item_avatorimgv, ImageUtil.head(context, datas.get(position).getHeadimg(), datas.get(position).getId(), "A"));
        viewHolder.setText(R.id.anchor_list_item_anchortv, datas.get(position).getNickname());
        // 等级
        viewHolder.setImageByUrl(R.id.anchor_list_item_rangklevel_imgv, ImageUtil.userLvl(context, datas.get(position).getLevel()));
    }
}
