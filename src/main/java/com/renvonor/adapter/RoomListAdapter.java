/*
 * Shows a list of rooms two per row, with an optional category header above each row, and reports
 * which room was tapped. getCount turns the room count into a row count, and getView maps row p to
 * rooms 2p and 2p+1. For each column it fills the image, name, viewer count and live or idle
 * state, and stores the room's flat list index on the column view under tag key 10. onTouch reads
 * that tag back on release and passes it to OnClickRoomListener, so the index set in getView is
 * the one the listener receives. The holder is kept on the row view under tag key 1 and reused
 * when a row is recycled.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.model.entity.RoomInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class RoomListAdapter extends BaseAdapter implements View.OnTouchListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes to the caller's list appear once
     * notifyDataSetChanged is called.
     */
    private List<RoomInfo> roomInfos;
    private OnClickRoomListener roomListListener;
    /**
     * When false, getView never touches the category header or divider, so they keep whatever
     * visibility the row layout inflates with.
     */
    private boolean showCategory;

    public RoomListAdapter(Context ctx, List<RoomInfo> roomInfos, OnClickRoomListener roomListListener, boolean showCategory) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.roomListListener = roomListListener;
        this.roomInfos = roomInfos;
        this.showCategory = showCategory;
    }

    /**
     * Rounds up so an odd last room still gets a row: 5 rooms give 5 / 2 = 2, plus 1 for the
     * remainder, so 3 rows; an empty list gives 0.
     */
    public int getCount() {
        int count = roomInfos.size() / 2;
        if (roomInfos.size() % 2 != 0) {
            count++;
        }
        return count;
    }

    /**
     * Returns the row position, not a RoomInfo; a caller that needs the room must use the index
     * delivered through OnClickRoomListener.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ty_room_live_list_item, null);
            holder = new ViewHolder(convertView);
            // The font is read from assets once per newly inflated row and applied to both name
            // views. Recycled rows keep it, so the else branch needs no font work.
            Typeface mFace = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_medium.TTF");
            holder.liveTvs[0].setTypeface(mFace);
            holder.liveTvs[1].setTypeface(mFace);
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        // Row 2 of a 5-room list gives index1 = 4 and index2 = 5; since 5 is not below size 5,
        // roomInfo2 stays null and the second column is hidden.
        int index1 = position * 2;
        int index2 = position * 2 + 1;
        RoomInfo roomInfo = roomInfos.get(index1);
        RoomInfo roomInfo2 = null;
        if (index2 < roomInfos.size()) {
            roomInfo2 = roomInfos.get(index2);
        }
        //填充第一个
        ImageUtil.loadImageByUrl(holder.liveImgvs[0], ImageUtil.talent(context, roomInfo.getRoomimg(), Integer.valueOf(roomInfo.getId()), "C"));
        holder.liveTvs[0].setText(roomInfo.getNickname());
        // Stores the flat room index rather than the row position, because onTouch hands this
        // value straight to the listener.
        TagHelper.setTag(holder.cols[0], 10, index1);
        holder.cols[0].setOnTouchListener(this);
        // A nonzero time is treated as live. Both branches set the icon, overlay visibility and
        // alpha, so a recycled row never keeps the previous room's live or idle look.
        if (roomInfo.getTime() != 0) {
            holder.statusImgvs[0].setImageResource(R.mipmap.ty_room_live_icon);
            holder.countTvs[0].setText(roomInfo.getCount() + "");
            holder.colsimg[0].setVisibility(View.GONE);
            holder.liveImgvs[0].setAlpha(1.0f);
        } else {
            holder.statusImgvs[0].setImageResource(R.mipmap.ty_room_not_play);
            holder.countTvs[0].setText(roomInfo.getCount() + "");
            holder.colsimg[0].setVisibility(View.VISIBLE);
            holder.colsimg[0].setImageResource(R.mipmap.sleep);
            holder.liveImgvs[0].setAlpha(0.5f);
        }
        //填充第二个
        if (roomInfo2 != null) {
            // Must be made visible again, because a recycled view may come from a half-filled last
            // row where it was hidden.
            holder.col2Content.setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(holder.liveImgvs[1], ImageUtil.talent(context, roomInfo2.getRoomimg(), Integer.valueOf(roomInfo2.getId()), "C"));
            holder.liveTvs[1].setText(roomInfo2.getNickname());
            TagHelper.setTag(holder.cols[1], 10, index2);
            holder.cols[1].setOnTouchListener(this);
            if (roomInfo2.getTime() != 0) {
                holder.statusImgvs[1].setImageResource(R.mipmap.ty_room_live_icon);
                holder.countTvs[1].setText(roomInfo2.getCount() + "");
                holder.colsimg[1].setVisibility(View.GONE);
                holder.liveImgvs[1].setAlpha(1.0f);
            } else {
                holder.statusImgvs[1].setImageResource(R.mipmap.ty_room_not_play);
                holder.countTvs[1].setText(roomInfo2.getCount() + "");
                holder.colsimg[1].setVisibility(View.VISIBLE);
                holder.colsimg[1].setImageResource(R.mipmap.sleep);
                holder.liveImgvs[1].setAlpha(0.5f);
            }
        } else {
            holder.col2Content.setVisibility(View.GONE);
        }

        // Row 0 always shows the header with the recommend string and no divider, whatever its
        // rooms' labels are. Later rows show the divider, and show the header only when the row's
        // first room has a nonzero label id; that id is also tagged on the header under key 20.
        if (showCategory) {
            //分类名称
            if (position == 0) {
                holder.roomCategoryDivider.setVisibility(View.GONE);
                holder.roomCategoryLayout.setVisibility(View.VISIBLE);
                holder.roomCategoryName.setText(context.getResources().getString(R.string.main_tab_recommend));
            } else {
                holder.roomCategoryDivider.setVisibility(View.VISIBLE);
                if (roomInfo.getLabelid() != 0) {
                    holder.roomCategoryLayout.setVisibility(View.VISIBLE);
                    TagHelper.setTag(holder.roomCategoryLayout, 20, roomInfo.getLabelid());
                    holder.roomCategoryName.setText(roomInfo.getLabelName());
                } else {
                    holder.roomCategoryLayout.setVisibility(View.GONE);
                }
            }
        }


        return convertView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Padding of 13 on press squeezes the column's content inward as touch feedback. Release
        // and cancel both restore zero padding, but only release reports a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPadding(13, 13, 13, 13);
                break;
            case MotionEvent.ACTION_UP:
                v.setPadding(0, 0, 0, 0);
                if (roomListListener != null) {
                    // The tag is cast to Integer, so getView must have tagged this view before any
                    // touch reaches it.
                    roomListListener.onClickRoom(v, (Integer) TagHelper.getTag(v, 10));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }

        // Returning true consumes every event, including the down, so the rest of the gesture
        // keeps arriving here and the view's own click handling never runs.
        return true;
    }

    /**
     * Fields are filled by ButterKnife.bind through the matching binder; each array holds the left
     * column at 0 and the right column at 1.
     */
    static class ViewHolder {
        @Bind(R.id.room_category_layout)
        LinearLayout roomCategoryLayout;
        @Bind(R.id.room_category_divider)
        LinearLayout roomCategoryDivider;
        @Bind(R.id.room_category_name)
        TextView roomCategoryName;
        @Bind(R.id.live_item_col2_content)
        RelativeLayout col2Content;
        @Bind({R.id.live_item_col1, R.id.live_item_col2})
        LinearLayout[] cols = new LinearLayout[2];
        @Bind({R.id.live_item_col1_imgv, R.id.live_item_col2_imgv})
        ImageView[] liveImgvs = new ImageView[2];
        @Bind({R.id.live_item_col1_tv, R.id.live_item_col2_tv})
        TextView[] liveTvs = new TextView[2];
        @Bind({R.id.live_item_col1_status_imgv, R.id.live_item_col2_status_imgv})
        ImageView[] statusImgvs = new ImageView[2];
        @Bind({R.id.live_item_col1_count_tv, R.id.live_item_col2_count_tv})
        TextView[] countTvs = new TextView[2];

        @Bind({R.id.col1img, R.id.col2img})
        ImageView[] colsimg = new ImageView[2];

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnClickRoomListener {
        /**
         * index is the room's position in the full roomInfos list, not the row position.
         */
        void onClickRoom(View v, int index);
    }
}
