/*
 * Feeds an AdapterView such as a ListView with the comments on a moment, one
 * ty_user_moment_comment_item row per CommentInfo. getView inflates a row only when no recycled
 * view is passed, caches its three child views in a ViewHolder stored on the row under tag key 1,
 * and on reuse reads that holder back instead of searching the views again. Each row shows the
 * avatar, nickname and reply text, with the avatar looked up by the reply's user id.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonor.model.entity.CommentInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class MomentCommentAdapter extends BaseAdapter {
    private List<CommentInfo> commentInfos;
    private Context context;
    private LayoutInflater inflater;

    public MomentCommentAdapter(Context context, List<CommentInfo> commentInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.commentInfos = commentInfos;
    }

    @Override
    public int getCount() {
        return commentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the CommentInfo; a caller that
        // wants the comment must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent the row's root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.ty_user_moment_comment_item, null);

            viewHolder.avatarImgv = (CircleImageView) convertView.findViewById(R.id.moment_comment_avatorimgv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.moment_comment_username);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.moment_comment_content);

            // Key 1 is read back in the else branch, so both places must use the same key.
            TagHelper.setTag(convertView, 1, viewHolder);
        } else {
            viewHolder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }
        CommentInfo commentInfo = commentInfos.get(position);
        // getReply() is dereferenced twice here and again below, so every CommentInfo must carry a
        // reply.
        ImageUtil.loadImageByUrl(viewHolder.avatarImgv, ImageUtil.head(context, commentInfo.getHeadimg(), commentInfo.getReply().getUserid(), "A"));
        viewHolder.nameTv.setText(commentInfo.getNickname());
        EmotionView.setEditText(context, viewHolder.contentTv, commentInfo.getReply().getDetail());
        return convertView;
    }

    /**
     * Caches the row's three child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        CircleImageView avatarImgv;
        TextView nameTv;
        TextView contentTv;
    }
}
