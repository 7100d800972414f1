/*
 * A panel that shows one room's host: avatar, nickname, id and level image, all filled by load().
 * show() fades it in. hidden() first notifies the optional listener, then fades out and sets the
 * panel GONE. Tapping the info area opens UserInfoActivity for the loaded room's id, so load()
 * must run before that tap.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.synolia.R;

public class RoomUserInfoView extends LinearLayout {
    private RoomUserInfoViewListener roomUserInfoViewListener;
    private RoomInfo mRoomInfo;

    public RoomUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ty_room_userinfo_layout, this);
        // Tapping userinfo_other_layout closes the panel.
        findViewById(R.id.userinfo_other_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               hidden();
            }
        });
        findViewById(R.id.room_userinfo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent it = new Intent(getContext(),UserInfoActivity.class);
                // The room id goes out under the key intent_extra_userid; mRoomInfo is null until
                // load() has run.
                it.putExtra("intent_extra_userid",mRoomInfo.getId());
                getContext().startActivity(it);
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation animation
                = new AlphaAnimation(0, 1);
        animation.setFillAfter(false);
        animation.setDuration(400);
        startAnimation(animation);
    }

    public void hidden() {
        // The listener is told at the start of the fade, before the view becomes GONE.
        if(roomUserInfoViewListener != null){
            roomUserInfoViewListener.hidden();
        }
        AlphaAnimation animation
                = new AlphaAnimation(1, 0);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Stores the room and looks up the four child views on each call. The level image URL comes
     * from the room level, and the avatar URL from the head image and the room id.
     */
    public void load(RoomInfo room) {
        mRoomInfo = room;
        CircleImageView avatarImgv = (CircleImageView) findViewById(R.id.room_userinfo_avatorimgv);
        TextView nameTv = (TextView) findViewById(R.id.room_userinfo_username);
        TextView idTv = (TextView) findViewById(R.id.room_userinfo_id);
        ImageView levelImgv = (ImageView) findViewById(R.id.room_userinfo_level_imgv);
        ImageUtil.loadImageByUrl(levelImgv, ImageUtil.talentLvl(getContext(), mRoomInfo.getRoomlevel()));
        ImageUtil.loadImageByUrl(avatarImgv, ImageUtil.head(getContext(), mRoomInfo.getHeadimg(), Integer.valueOf(mRoomInfo.getId()), "A"));
        nameTv.setText(mRoomInfo.getNickname());
        idTv.setText("" + mRoomInfo.getId());
    }

    public interface RoomUserInfoViewListener {
        void hidden();
    }

    public void setRoomUserInfoViewListener(RoomUserInfoViewListener roomUserInfoViewListener) {
        this.roomUserInfoViewListener = roomUserInfoViewListener;
    }
}
