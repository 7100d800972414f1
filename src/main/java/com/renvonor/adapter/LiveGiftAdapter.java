/*
 * Shows a list of received gifts in a RecyclerView, one live_gift row per Gift. onCreateViewHolder
 * inflates the row and the inner ViewHolder binds its views through ButterKnife; onBindViewHolder
 * then fills the sender avatar, sender name, gift image, gift name and count from the Gift at that
 * position. The adapter keeps the caller's list by reference, so getItemCount follows changes to
 * it, but RecyclerView only redraws after the adapter is notified.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.synolia.R;

import java.util.List;

import net.priralix.socket.message.Gift;

public class LiveGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Gift> gifts;

    public LiveGiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params while leaving
        // RecyclerView to add it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_gift, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        ViewHolder myHolder = (ViewHolder) holder;
        ImageUtil.loadImageByUrl(myHolder.senderImage, ImageUtil.head(context, gifts.get(position).getSenderImg(), gifts.get(position).getFromUser(), "A"));
        myHolder.senderName.setText(gifts.get(position).getSender());
        ImageUtil.loadImageByUrl(myHolder.giftImage, ImageUtil.gift(context, gifts.get(position).getImgUrl(), "A"));
        myHolder.giftName.setText(gifts.get(position).getName());
        // Concatenating with "" makes a String, so setText shows the count as text rather than
        // taking the number as a resource id.
        myHolder.giftNum.setText(gifts.get(position).getNum() + "");
    }


    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.live_gift_sender_image)
        CircleImageView senderImage;
        @Bind(R.id.live_gift_sender_name)
        TextView senderName;
        @Bind(R.id.live_gift_name)
        TextView giftName;
        @Bind(R.id.live_gift_image)
        ImageView giftImage;
        @Bind(R.id.live_gift_num)
        TextView giftNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
