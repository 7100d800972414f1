/*
 * Renders the live room's message feed, one live_message row per DisplayMessage, choosing the
 * content by the message's runtime class: Gift, Enter, Text, Notice or AppMessage. Every row uses
 * the same layout with a chat part and a notice part, and onBindViewHolder first resets the holder
 * to a default chat state because RecyclerView reuses holders across message kinds. Each branch
 * then hides what it does not need and fills the rest; only certain Notice events switch to the
 * notice part. The list is held by reference, so getItemCount tracks its size.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.model.AppMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.List;

import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;

import org.apache.commons.lang3.StringUtils;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<DisplayMessage> msgs;

    public LiveMessageAdapter(Context context, List<DisplayMessage> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder myHolder = (ViewHolder) holder;
        // Reset every view to the chat default first: a recycled holder may have hidden views or
        // shown the notice part for an earlier message, and without this those changes would carry
        // over into the new row.
        myHolder.chatLayout.setVisibility(View.VISIBLE);
        myHolder.noticeLayout.setVisibility(View.GONE);
        myHolder.fromUser.setVisibility(View.VISIBLE);
        myHolder.msgSuffixTv.setVisibility(View.VISIBLE);
        myHolder.actionType.setVisibility(View.VISIBLE);
        myHolder.resImage.setVisibility(View.VISIBLE);
        myHolder.actionContent.setVisibility(View.VISIBLE);
        // The color is reset too, because the Text and AppMessage branches recolor actionContent.
        myHolder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.ty_text_white));
        // An element of none of the five tested types matches no branch, so its row keeps the
        // reset visibility but shows whatever text the holder last displayed.
        if (msgs.get(position) instanceof Gift) {
            Gift gift = (Gift) msgs.get(position);
            myHolder.fromUser.setText(gift.getSender());
            myHolder.actionType.setText(gift.getName());
            ImageUtil.loadImageByUrl(myHolder.resImage, ImageUtil.gift(context, gift.getImgUrl(), "A"));
            // For example, a Gift with num 3 shows the sender, the gift name, the gift image and
            // "x 3".
            myHolder.actionContent.setText("x " + gift.getNum());
        } else if (msgs.get(position) instanceof Enter) {
            Enter enter = (Enter) msgs.get(position);
            myHolder.fromUser.setText(enter.getSender());
            // Both car name and car image must be non-blank; with either one blank the car text
            // and image are hidden and the row reads just the sender followed by " enters the
            // room".
            if (StringUtils.isNotBlank(enter.getCarName()) && StringUtils.isNotBlank(enter.getCarImg())) {
                myHolder.actionType.setText(" driving " + enter.getCarName());
                ImageUtil.loadImageByUrl(myHolder.resImage, ImageUtil.car(context, enter.getCarImg(), "A"));
            } else {
                myHolder.actionType.setVisibility(View.GONE);
                myHolder.resImage.setVisibility(View.GONE);
            }
            EmotionView.setEditText(context, myHolder.actionContent, " enters the room");
        } else if (msgs.get(position) instanceof Text) {
            Text text = (Text) msgs.get(position);
            // The login info is read for every Text row so the user's own messages can be colored
            // differently.
            UserInfo ui = SPUtil.getUserLoginInfo(context);
            myHolder.fromUser.setText(text.getSender());
            myHolder.actionType.setVisibility(View.GONE);
            myHolder.resImage.setVisibility(View.GONE);
            EmotionView.setEditText(context, myHolder.actionContent, text.getContent());
            // With no stored login info (ui null) no message is treated as the user's own;
            // otherwise a message whose sender id equals the user's id turns blue_800 instead of
            // the white set in the reset.
            if (ui != null && text.getFromUser().equals(ui.getId())) {
                myHolder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.blue_800));
            }
        } else if (msgs.get(position) instanceof Notice) {
            Notice notice = (Notice) msgs.get(position);
            // Only types 1 and 2 with event type 1 switch to the notice layout. Any other notice
            // (a tip, or "you have been muted") keeps the chat layout: its sender and desc.
            myHolder.fromUser.setText(notice.getSender());
            myHolder.actionType.setVisibility(View.GONE);
            myHolder.resImage.setVisibility(View.GONE);
            myHolder.actionContent.setText(notice.getDesc());
            switch (notice.getType()) {
                //禁言
                case 1:
                    // Both fromUser and chatLayout are hidden here; the reset at the top of
                    // onBindViewHolder makes them visible again when this holder is reused.
                    if (1 == notice.getEventType()) {
                        myHolder.fromUser.setVisibility(View.GONE);
                        myHolder.chatLayout.setVisibility(View.GONE);
                        myHolder.noticeLayout.setVisibility(View.VISIBLE);
                        myHolder.nFrom.setText(notice.getSender());
                        myHolder.nType.setText("mute");
                        myHolder.nTo.setText(notice.getReceiver());
                        // The duration text is fixed here and not read from the notice.
                        myHolder.nDesc.setText("for 5 minutes.");
                    }
                    break;
                //踢人
                case 2:
                    // Same switch to the notice part as case 1, with "boot" and a fixed one-hour
                    // text.
                    if (1 == notice.getEventType()) {
                        myHolder.fromUser.setVisibility(View.GONE);
                        myHolder.chatLayout.setVisibility(View.GONE);
                        myHolder.noticeLayout.setVisibility(View.VISIBLE);
                        myHolder.nFrom.setText(notice.getSender());
                        myHolder.nType.setText("boot");
                        myHolder.nTo.setText(notice.getReceiver());
                        myHolder.nDesc.setText("for 1h.");
                    }
                    break;
            }
        } else if (msgs.get(position) instanceof AppMessage) {
            AppMessage appMsg = (AppMessage) msgs.get(position);
            // App messages show only the content line: name, suffix, action text and image are
            // hidden, and the text takes PrimaryColor in place of the white set in the reset.
            myHolder.fromUser.setVisibility(View.GONE);
            myHolder.msgSuffixTv.setVisibility(View.GONE);
            myHolder.actionType.setVisibility(View.GONE);
            myHolder.resImage.setVisibility(View.GONE);
            EmotionView.setEditText(context, myHolder.actionContent, appMsg.getContent());
            myHolder.actionContent.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
        }
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    /**
     * Holds both the chat views and the notice views of one row, filled by ButterKnife.bind in the
     * constructor; the adapter shows one set at a time by toggling chatLayout and noticeLayout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.msg_username_tv)
        TextView fromUser;
        @Bind(R.id.msg_username_suffix_tv)
        TextView msgSuffixTv;
        @Bind(R.id.chat_item_cotent_pre)
        TextView actionType;
        @Bind(R.id.chat_item_gift_imgv)
        ImageView resImage;
        @Bind(R.id.chat_item_cotent_tv)
        TextView actionContent;
        @Bind(R.id.chat_content_layout)
        LinearLayout chatLayout;

        @Bind(R.id.notice_from_user_tv)
        TextView nFrom;
        @Bind(R.id.notice_type_tv)
        TextView nType;
        @Bind(R.id.notice_to_user_tv)
        TextView nTo;
        @Bind(R.id.notice_desc_tv)
        TextView nDesc;
        @Bind(R.id.notice_content_layout)
        LinearLayout noticeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
