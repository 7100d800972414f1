/*
 * Shows search results as rows of a room's avatar, nickname and level image, one row per RoomInfo.
 * getView builds a holder on first inflation, stores it under tag key 1 and reuses it for recycled
 * rows. It then loads both images by URL and sets the name.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RoomInfo> rooms;
    private Context context;

    public SearchUserAdapter(Context ctx, List<RoomInfo> rooms) {
        this.rooms = rooms;
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // One row per room. The list is held by reference, so outside changes need
        // notifyDataSetChanged before they show.
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the RoomInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_search_user_item, null);
            holder.avatorCimgv = (CircleImageView) convertView.findViewById(R.id.search_user_avatorimgv);
            holder.levelImgv = (ImageView) convertView.findViewById(R.id.search_user_rangklevel_imgv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.search_user_anchortv);
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        // The avatar URL comes from ImageUtil.talent, given the room image, the room id passed
        // through Integer.valueOf, and the letter "A"; RoomListAdapter calls the same helper with
        // "C".
        ImageUtil.loadImageByUrl(holder.avatorCimgv, ImageUtil.talent(context, rooms.get(position).getRoomimg(), Integer.valueOf(rooms.get(position).getId()), "A"));
        holder.nameTv.setText(rooms.get(position).getNickname());
        // The level picture is also fetched by URL, built from the room level by
        // ImageUtil.talentLvl, rather than set from a local resource.
        ImageUtil.loadImageByUrl(holder.levelImgv, ImageUtil.talentLvl(context, rooms.get(position).getRoomlevel()));
        return convertView;
    }

    static class ViewHolder {
        CircleImageView avatorCimgv;
        ImageView levelImgv;
        TextView nameTv;
    }
}
