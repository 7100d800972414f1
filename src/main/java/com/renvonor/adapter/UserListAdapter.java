/*
 * Feeds a RecyclerView from a list of users in which a null entry is shown as a loading footer
 * row. getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills a user row with rank, avatar, name and level. The list is kept by
 * reference, so the caller's later edits appear once the adapter is notified. Tapping a user row
 * reads the position stored on the row view and opens the user info screen with that user's id.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Shared with the caller; adapter positions index straight into it, and null elements mark
     * footer rows.
     */
    List<UserInfo> userList;
    Context context;
    /**
     * When true, the first three rows show medal images instead of numbers.
     */
    boolean isRank;

    public UserListAdapter(List<UserInfo> users, Context context, boolean isRank) {
        this.context = context;
        this.userList = users;
        this.isRank = isRank;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element maps to the footer type, e.g. the list [a, b, null] yields item, item,
        // loading.
        return userList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ty_anchor_list_item, parent, false);
            holder = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_footer_layout, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        if (mHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) mHolder;
            // The position is stored on the row view under key 10 so clickItem can find the user;
            // rebinding a recycled holder overwrites it with the new position.
            TagHelper.setTag(holder.userItem, 10, position);

            // Positions 0 to 2 show image badges and hide the number; any other row, or every row
            // when isRank is false, shows position + 1, so position 4 shows 5. Both visibilities
            // are set on each bind because holders are recycled across positions.
            if (position < 3 && isRank) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rank.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        holder.rankIcon.setImageResource(R.mipmap.ty_rank1);
                        break;
                    case 1:
                        holder.rankIcon.setImageResource(R.mipmap.ty_rank2);
                        break;
                    case 2:
                        holder.rankIcon.setImageResource(R.mipmap.ty_rank3);
                        break;
                }
            } else {
                holder.rankIcon.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.rank.setText(String.valueOf(position + 1));
            }
            // Avatar and level images load from URLs that ImageUtil builds from this user's
            // fields.
            ImageUtil.loadImageByUrl(holder.userAvator,
                    ImageUtil.head(context, userList.get(position).getHeadimg(),
                            userList.get(position).getId(), "A"));

            holder.userName.setText(userList.get(position).getNickname());

            ImageUtil.loadImageByUrl(holder.userLevel,
                    ImageUtil.userLvl(context, userList.get(position).getLevel()));

        } else if (mHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) mHolder;
            // Footer rows carry no data; the bar only spins without progress.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    //普通布局ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.anchor_list_item)
        LinearLayout userItem;
        @Bind(R.id.anchor_list_item_rangkimgv)
        ImageView rankIcon;
        @Bind(R.id.anchor_list_item_rangktv)
        TextView rank;
        @Bind(R.id.anchor_list_item_avatorimgv)
        CircleImageView userAvator;
        @Bind(R.id.anchor_list_item_anchortv)
        TextView userName;
        @Bind(R.id.anchor_list_item_rangklevel_imgv)
        ImageView userLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.anchor_list_item)
        public void clickItem(View v) {
            // Reads the position that onBindViewHolder last stored under key 10, so the lookup
            // matches the row's current content.
            int position = (Integer) TagHelper.getTag(v, 10);
            Intent it = new Intent(context, UserInfoActivity.class);
            // The user info screen receives the user's id under the intent_extra_userid key.
            it.putExtra("intent_extra_userid", userList.get(position).getId());
            context.startActivity(it);
        }
    }

    //底部布局ViewHolder
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.footer_load_llay)
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
