/*
 * Shows the avatars of online users in a RecyclerView and reports a tapped user to an
 * OnClickOnlineUserListener. onBindViewHolder stores the row's UserInfo on the avatar view under
 * tag key 21 and loads the avatar; when the avatar is clicked, clickUser reads the same tag back
 * and hands it to the listener. Keeping the user on the view ties each click to whichever user the
 * recycled view currently shows.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class LiveUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the UserInfo bound to the avatar that was tapped.
     */
    public interface OnClickOnlineUserListener {
        void onClickOnlineUser(UserInfo userInfo);
    }

    private Context context;
    private List<UserInfo> mUsers;
    private OnClickOnlineUserListener mListener;

    public LiveUserAdapter(Context context, List<UserInfo> mUsers, OnClickOnlineUserListener listener) {
        this.context = context;
        this.mUsers = mUsers;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        // Key 21 must match the key read in clickUser; rebinding overwrites the tag, so a recycled
        // view always reports its current user.
        TagHelper.setTag(myHolder.userImage, 21, mUsers.get(position));
        ImageUtil.loadImageByUrl(myHolder.userImage, ImageUtil.head(context, mUsers.get(position).getHeadimg(), mUsers.get(position).getId(), "A"));
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.live_user_image)
        CircleImageView userImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @OnClick(R.id.live_user_image)
        public void clickUser(View view) {
            // The cast holds because onBindViewHolder stores only a UserInfo under key 21; the
            // listener is the one given to the constructor.
            mListener.onClickOnlineUser((UserInfo) TagHelper.getTag(view, 21));
        }
    }
}
