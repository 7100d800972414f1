/*
 * Callbacks for a follower query: success receives the refresh flag and wrapped user list; failure
 * receives text.
 */
package com.renvonor.ui.view;

import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;

import java.util.List;

public interface FollowerView extends BaseView {
    void queryFollowerSucc(boolean refreshFlag, QueryResp<FollowInfo<List<UserInfo>>> resp);
    void queryFollowerFailed(String result);
}
