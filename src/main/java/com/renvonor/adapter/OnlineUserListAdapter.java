/*
 * Shows one UserInfo per row with avatar, nickname, id, level icon, an arrow and a collapsed menu
 * of five actions. getView binds the user data, attaches the row's UserInfo to each menu button
 * under tag key 21, and gives each button a click listener that forwards to
 * OnUserMenuClickListener with one of the MENU_ constants. The receiver gets the clicked button,
 * from which the user can be read back. openMenu expands or collapses the menu and swaps the arrow
 * image on a row through its cached holder. openedView is only stored and returned here; the
 * adapter never changes it.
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

import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

/**
 * 在看列表 adapter
 */
public class OnlineUserListAdapter extends BaseAdapter {
    /**
     * Values passed as menuId to the listener, identifying which menu button was clicked.
     */
    public final static int MENU_GIVE = 1;
    public final static int MENU_CHAT = 2;
    public final static int MENU_BOOT = 3;
    public final static int MENU_MUTE = 4;
    public final static int MENU_PROFILE = 5;

    private Context context;
    private LayoutInflater inflater;
    private List<UserInfo> userInfos = null;
    /**
     * Slot for the caller to remember which row's menu is open; getView and openMenu do not read
     * or update it.
     */
    private View openedView;

    /**
     * Called from every menu button click, so it must be non-null by the time a button is pressed.
     */
    private OnUserMenuClickListener listener;

    public OnlineUserListAdapter(Context context, List<UserInfo> userInfos, OnUserMenuClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.userInfos = userInfos;
        this.context = context;
        this.listener = listener;
    }

    public View getOpenedView() {
        return openedView;
    }

    public void setOpenedView(View openedView) {
        this.openedView = openedView;
    }

    @Override
    public int getCount() {
        return userInfos.size();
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
            convertView = inflater.inflate(R.layout.ty_user_list_item, null);
            holder.avatorImgv = (CircleImageView) convertView.findViewById(R.id.user_list_item_avatorimgv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_list_item_username_tv);
            holder.levelImgv = (ImageView) convertView.findViewById(R.id.user_list_item_level_imgv);
            holder.idTv = (TextView) convertView.findViewById(R.id.user_list_item_id);
            holder.arrowImgv = (ImageView) convertView.findViewById(R.id.user_list_arrow_imgv);
            holder.menuLlay = (LinearLayout) convertView.findViewById(R.id.user_list_item_menu);
            holder.uMenuGive = (LinearLayout) convertView.findViewById(R.id.user_list_menu_give);
            holder.uMenuChat = (LinearLayout) convertView.findViewById(R.id.user_list_menu_chat);
            holder.uMenuMute = (LinearLayout) convertView.findViewById(R.id.user_list_menu_mute);
            holder.uMenuBoot = (LinearLayout) convertView.findViewById(R.id.user_list_menu_boot);
            holder.uMenuProfile = (LinearLayout) convertView.findViewById(R.id.user_list_menu_profile);
            // Key 1 holds the ViewHolder; openMenu reads the same key, so both must agree.
            TagHelper.setTag(convertView, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }
        final UserInfo userInfo = userInfos.get(position);
        holder.userNameTv.setText(userInfo.getNickname());
        // Concatenating with an empty string turns the id into text for setText.
        holder.idTv.setText("" + userInfo.getId());

        ImageUtil.loadImageByUrl(holder.avatorImgv, ImageUtil.head(context, userInfo.getHeadimg(), userInfo.getId(), "B"));
        ImageUtil.loadImageByUrl(holder.levelImgv, ImageUtil.userLvl(context, userInfo.getLevel()));

        // user menu
        //give
        TagHelper.setTag(holder.uMenuGive, 21, userInfo);
        // The tag and listener are reset on every bind, so a recycled row's buttons report the
        // user now shown in it.
        holder.uMenuGive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_GIVE);
            }
        });
        // chat
        TagHelper.setTag(holder.uMenuChat, 21, userInfo);
        holder.uMenuChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_CHAT);
            }
        });
        // mute
        TagHelper.setTag(holder.uMenuMute, 21, userInfo);
        holder.uMenuMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_MUTE);
            }
        });
        // boot
        TagHelper.setTag(holder.uMenuBoot, 21, userInfo);
        holder.uMenuBoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_BOOT);
            }
        });
        // profile
        TagHelper.setTag(holder.uMenuProfile, 21, userInfo);
        holder.uMenuProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_PROFILE);
            }
        });

        // menu
        holder.menuLlay.setVisibility(View.GONE);
        UserInfo localUserInfo = SPUtil.getUserLoginInfo(context);
        // The logged-in user's own row gets no arrow; with no stored login info, every row shows
        // the arrow.
        if ((localUserInfo != null) && (localUserInfo.getId().equals(userInfo.getId()))) {
            holder.arrowImgv.setVisibility(View.GONE);
        } else {
            // Resets to the normal image because a recycled row may still show the pressed arrow
            // set by openMenu.
            holder.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_normal);
            holder.arrowImgv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Expects a row view returned by getView; views without a holder under key 1 are left
     * untouched. true shows the menu with the pressed arrow, false hides it with the normal arrow.
     */
    public void openMenu(View convertView, boolean opened) {
        ViewHolder holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        if (holder != null) {
            if (opened) {
                holder.menuLlay.setVisibility(View.VISIBLE);
                holder.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_pressed);
            } else {
                holder.menuLlay.setVisibility(View.GONE);
                holder.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_normal);
            }
        }
    }

    public interface OnUserMenuClickListener {
        /**
         * v is the clicked menu button, carrying the row's UserInfo under tag key 21; menuId is
         * one of the MENU_ constants.
         */
        void onUserMenuClick(View v, int menuId);
    }

    /**
     * Caches the child views of one row so recycling avoids repeated findViewById lookups and
     * openMenu can reach the menu and arrow.
     */
    static class ViewHolder {
        CircleImageView avatorImgv;
        ImageView levelImgv;

        TextView userNameTv;
        TextView idTv;
        LinearLayout menuLlay;
        LinearLayout uMenuGive;
        LinearLayout uMenuChat;
        LinearLayout uMenuMute;
        LinearLayout uMenuBoot;
        LinearLayout uMenuProfile;
        ImageView arrowImgv;


    }

}
