/*
 * Shows a live room's chat messages in a list, one recycled row per DisplayMessage. getView reuses
 * the ViewHolder stored on a row, resets its views, then fills them by message subtype: Gift,
 * Enter, Text and Notice each show or hide parts of the chat layout, and some notices swap it for
 * the notice layout. bindMenu attaches the sender or receiver as a UserInfo to a name view, so a
 * tap opens the activity's user menu, except on the signed-in user's own name. The adapter must be
 * built from a RoomLiveActivity, and it reads the caller's message list on every call.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.RoomLiveActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;

import org.apache.commons.lang3.StringUtils;

public class RoomChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Kept by reference, not copied, so the list the caller holds is the one that getCount and
     * getView read each time.
     */
    private List<DisplayMessage> msgs;
    /**
     * Kept as RoomLiveActivity so bindMenu can call showUserMenu; it also serves as the Context
     * for colours and image helpers.
     */
    private RoomLiveActivity context;

    public RoomChatAdapter(Context context, List<DisplayMessage> msgs) {
        // Throws ClassCastException for any other Context, so only that activity can create this
        // adapter.
        this.context = (RoomLiveActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.msgs = msgs;

    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    /**
     * Returns the position boxed as an Integer, not the message; getView reads msgs directly by
     * index.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so the id of a given message changes whenever earlier entries
        // are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.ty_room_chat_list_item, null);
            holder = new ViewHolder(view);
            // The holder is stored under tag key 1, and the recycled branch below reads it back
            // with the same key, so the two keys must stay equal.
            TagHelper.setTag(view, 1, holder);
        } else {
            holder = (ViewHolder) TagHelper.getTag(view, 1);
        }
        // Rows are recycled and each branch hides only the views it does not use. Restoring every
        // view to visible and the content to its plain colour first stops a row reused from an
        // Enter, notice or own text row from keeping hidden fields or the own-message blue.
        holder.chatLayout.setVisibility(View.VISIBLE);
        holder.noticeLayout.setVisibility(View.GONE);
        holder.fromLvl.setVisibility(View.VISIBLE);
        holder.fromUser.setVisibility(View.VISIBLE);
        holder.cType.setVisibility(View.VISIBLE);
        holder.toUser.setVisibility(View.VISIBLE);
        holder.actionType.setVisibility(View.VISIBLE);
        holder.resImage.setVisibility(View.VISIBLE);
        holder.actionContent.setVisibility(View.VISIBLE);
        holder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.ty_title_black));
        // Subtypes are tested in this order. A DisplayMessage of any other type matches no branch
        // and keeps the reset visibility along with whatever text and images the row last held.
        if (msgs.get(i) instanceof Gift) {
            final Gift giftMsg = (Gift) msgs.get(i);
            ImageUtil.loadImageByUrl(holder.avatorImgv, ImageUtil.head(context, giftMsg.getSenderImg(), giftMsg.getFromUser(), "B"));
            ImageUtil.loadImageByUrl(holder.fromLvl, ImageUtil.userLvl(context, giftMsg.getSenderLevel()));
            holder.fromUser.setText(giftMsg.getSender());
            holder.cType.setText("gave");
            holder.toUser.setText(giftMsg.getReceiver());
            // Both names get a menu, but a name that belongs to the signed-in user has its
            // listener cleared instead.
            bindMenu(holder.fromUser, giftMsg.getFromUser(), giftMsg.getSender());
            bindMenu(holder.toUser, giftMsg.getToUser(), giftMsg.getReceiver());
            holder.actionType.setText(giftMsg.getName());
            ImageUtil.loadImageByUrl(holder.resImage, ImageUtil.gift(context, giftMsg.getImgUrl(), "A"));
            // For example, a getNum() of 3 shows "x 3" after the gift's name and picture.
            holder.actionContent.setText("x " + giftMsg.getNum());

        } else if (msgs.get(i) instanceof Enter) {
            Enter enterMsg = (Enter) msgs.get(i);
            ImageUtil.loadImageByUrl(holder.avatorImgv, ImageUtil.head(context, enterMsg.getSenderImg(), enterMsg.getFromUser(), "B"));
            ImageUtil.loadImageByUrl(holder.fromLvl, ImageUtil.userLvl(context, enterMsg.getSenderLevel()));
            holder.fromUser.setText(enterMsg.getSender());
            bindMenu(holder.fromUser, enterMsg.getFromUser(), enterMsg.getSender());
            // An entry names no target user, so the verb and receiver views are hidden.
            holder.cType.setVisibility(View.GONE);
            holder.toUser.setVisibility(View.GONE);
            // The car appears only when both its name and its image are non-blank. For example,
            // the name "Coupe" with an image gives " driving Coupe" plus the car picture; if
            // either is missing, both views are hidden.
            if (StringUtils.isNotBlank(enterMsg.getCarName()) && StringUtils.isNotBlank(enterMsg.getCarImg())) {
                holder.actionType.setText(" driving " + enterMsg.getCarName());
                ImageUtil.loadImageByUrl(holder.resImage, ImageUtil.car(context, enterMsg.getCarImg(), "A"));
            } else {
                holder.actionType.setVisibility(View.GONE);
                holder.resImage.setVisibility(View.GONE);
            }
            EmotionView.setEditText(context, holder.actionContent, " enters the room");

        } else if (msgs.get(i) instanceof Text) {
            Text textMsg = (Text) msgs.get(i);
            // Read for each text row so that the colour below can follow the current login.
            UserInfo ui = SPUtil.getUserLoginInfo(context);
            ImageUtil.loadImageByUrl(holder.avatorImgv, ImageUtil.head(context, textMsg.getSenderImg(), textMsg.getFromUser(), "B"));
            ImageUtil.loadImageByUrl(holder.fromLvl, ImageUtil.userLvl(context, textMsg.getSenderLevel()));
            holder.fromUser.setText(textMsg.getSender());
            // For example, a receiver id with a blank receiver name still falls into the plain
            // "speak" case, with toUser hidden.
            if (textMsg.getToUser() == null || StringUtils.isBlank(textMsg.getReceiver())) {
                holder.cType.setText("speak");
                holder.toUser.setVisibility(View.GONE);
            } else {
                holder.cType.setText("speak to");
                holder.toUser.setText(textMsg.getReceiver());
            }
            bindMenu(holder.fromUser, textMsg.getFromUser(), textMsg.getSender());
            // Runs even when toUser is hidden, which replaces the tag and listener the recycled
            // view held from its last message.
            bindMenu(holder.toUser, textMsg.getToUser(), textMsg.getReceiver());
            holder.actionType.setVisibility(View.GONE);
            holder.resImage.setVisibility(View.GONE);
            EmotionView.setEditText(context, holder.actionContent, textMsg.getContent());
            // The signed-in user's own messages turn blue, matched by sender id. When no one is
            // signed in, ui is null and every message stays black.
            if (ui != null && textMsg.getFromUser().equals(ui.getId())) {
                holder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.blue_800));
            } else {
                holder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.ty_title_black));
            }
        } else if (msgs.get(i) instanceof Notice) {
            Notice noticeMsg = (Notice) msgs.get(i);
            // Only event type 1 of notice types 1 and 2 switches to the notice layout. Any other
            // notice (a tip, or "you have been muted") keeps the chat layout: its sender and desc.
            holder.fromLvl.setVisibility(View.GONE);
            holder.fromUser.setText(noticeMsg.getSender());
            bindMenu(holder.fromUser, noticeMsg.getFromUser(), noticeMsg.getSender());
            holder.cType.setVisibility(View.GONE);
            holder.toUser.setVisibility(View.GONE);
            holder.actionType.setVisibility(View.GONE);
            holder.resImage.setVisibility(View.GONE);
            // A notice shows by default as its sender followed by its description, with the level
            // icon, verb, receiver and picture hidden.
            holder.actionContent.setText(noticeMsg.getDesc());
            switch (noticeMsg.getType()) {
                case 1:
                    //mute command
                    if (1 == noticeMsg.getEventType()) {
                        holder.fromLvl.setVisibility(View.GONE);
                        holder.fromUser.setVisibility(View.GONE);
                        holder.cType.setText("Mute Notice");
                        holder.toUser.setVisibility(View.GONE);
                        holder.chatLayout.setVisibility(View.GONE);
                        holder.noticeLayout.setVisibility(View.VISIBLE);
                        // For example, this shows as "sender mute receiver for 5 minutes." in the
                        // notice layout, while the chat layout is hidden.
                        holder.nFrom.setText(noticeMsg.getSender());
                        holder.nType.setText("mute");
                        holder.nTo.setText(noticeMsg.getReceiver());
                        holder.nDesc.setText("for 5 minutes.");
                        // The menus move to nFrom and nTo because the chat layout, including
                        // fromUser and toUser, is gone for this row.
                        bindMenu(holder.nFrom, noticeMsg.getFromUser(), noticeMsg.getSender());
                        bindMenu(holder.nTo, noticeMsg.getToUser(), noticeMsg.getReceiver());
                    }
                    break;
                case 2:
                    //boot command
                    if (1 == noticeMsg.getEventType()) {
                        holder.fromLvl.setVisibility(View.GONE);
                        holder.fromUser.setVisibility(View.GONE);
                        holder.cType.setText("Boot Notice");
                        holder.toUser.setVisibility(View.GONE);
                        holder.chatLayout.setVisibility(View.GONE);
                        holder.noticeLayout.setVisibility(View.VISIBLE);
                        // Same layout as the mute notice, reading "sender boot receiver for 1h.",
                        // with the menus bound on nFrom and nTo below.
                        holder.nFrom.setText(noticeMsg.getSender());
                        holder.nType.setText("boot");
                        holder.nTo.setText(noticeMsg.getReceiver());
                        holder.nDesc.setText("for 1h.");
                        bindMenu(holder.nFrom, noticeMsg.getFromUser(), noticeMsg.getSender());
                        bindMenu(holder.nTo, noticeMsg.getToUser(), noticeMsg.getReceiver());
                    }
                    break;

            }
        }
        return view;
    }


    /**
     * Fields are package-visible with no modifier, so the generated binder in the same package can
     * assign them.
     */
    static class ViewHolder {
        @Bind(R.id.chat_item_avator_imgv)
        CircleImageView avatorImgv;
        @Bind(R.id.chat_content_layout)
        LinearLayout chatLayout;
        @Bind(R.id.chat_item_level_imgv)
        ImageView fromLvl;
        @Bind(R.id.chat_item_username_tv)
        TextView fromUser;
        @Bind(R.id.chat_item_useraction_tv)
        TextView cType;
        @Bind(R.id.chat_to_user_tv)
        TextView toUser;
        @Bind(R.id.chat_item_cotent_pre)
        TextView actionType;
        @Bind(R.id.chat_item_gift_imgv)
        ImageView resImage;
        @Bind(R.id.chat_item_cotent_tv)
        TextView actionContent;
        @Bind(R.id.notice_content_layout)
        LinearLayout noticeLayout;
        @Bind(R.id.notice_from_user_tv)
        TextView nFrom;
        @Bind(R.id.notice_type_tv)
        TextView nType;
        @Bind(R.id.notice_to_user_tv)
        TextView nTo;
        @Bind(R.id.notice_desc_tv)
        TextView nDesc;

        public ViewHolder(View view) {
            // Fills every field through the generated ViewBinder and fails if the row lacks any of
            // the bound ids.
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Sets the tap behaviour of one name view from the user id and nickname of the message
     * currently shown in the row.
     */
    private void bindMenu(View v, final Integer userId, String nickName) {
        //如果是本人，则忽略点击处理
        UserInfo u = SPUtil.getUserLoginInfo(context);
        // When no one is signed in, u is null and every name gets a menu. A null userId never
        // equals the signed-in id, so it still gets a menu carrying a null id.
        if (!(u != null && u.getId().equals(userId))) {
            UserInfo user = new UserInfo();
            user.setId(userId);
            user.setNickname(nickName);
            // The user is stored under tag key 21, and the listener reads it from the clicked view
            // when the tap happens, so it opens the menu for the user most recently bound to that
            // view.
            TagHelper.setTag(v, 21, user);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.showUserMenu(((UserInfo) TagHelper.getTag(v, 21)));
                }
            });
        } else {
            // Clearing is needed because a recycled view may still carry another user's listener,
            // and this leaves the user's own name inert to taps.
            v.setOnClickListener(null);
        }
    }
}
