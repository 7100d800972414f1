/*
 * The header image and nickname sit on this object, while the comment's text is read through
 * getReply().getDetail().
 */
package com.renvonor.model.entity;

/** A comment on a moment; reply holds the comment itself (userid, detail). */
public class CommentInfo extends BaseBean {
    private String headimg;
    private String nickname;
    private MomentInfo reply;

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public MomentInfo getReply() {
        return reply;
    }
}
