/*
 * CommentInfo reuses this type for a comment's own userid and detail. id and userid are Integers
 * that may be null; createtime and replynum read 0 when never set.
 */
package com.renvonor.model.entity;

public class MomentInfo extends BaseBean {
    private Integer id;
    private Integer userid;
    private String detail;
    private String resource;
    private long createtime;
    private int replynum;

    public Integer getId() {
        return id;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getDetail() {
        return detail;
    }

    public String getResource() {
        return resource;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getReplynum() {
        return replynum;
    }
}
