/*
 * Loads one page of a talent's followers off the main thread and reports the result to a
 * FollowerView on the main thread. A successful response goes to queryFollowerSucc, and a failure
 * code goes to queryFollowerFailed with the server's message. Thrown errors are handled in two
 * ways: a JSON syntax error is turned into an empty successful page, while any other error reports
 * the shared network-error text.
 */
package com.renvonor.presenter;

import com.google.gson.JsonSyntaxException;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.FollowerView;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FollowerPresenter implements BasePresenter {

    private FollowerView view;

    public FollowerPresenter(FollowerView view) {
        this.view = view;
    }

    public Subscription queryFollow(final boolean refresh, int start, int offset, Integer talentId) {
        return HttpApi.getInstance().getService().queryFollow(
                2, start, offset, talentId, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<UserInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<UserInfo>>> resp) {
                        if (resp.isSucc()) {
                            view.queryFollowerSucc(refresh, resp);
                        } else {
                            view.queryFollowerFailed(resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        // A body that Gson cannot parse is treated as an empty result, so the view
                        // receives a success with an empty user list and the refresh flag intact
                        // instead of an error.
                        if (throwable instanceof JsonSyntaxException) {
                            List<UserInfo> users = new ArrayList<UserInfo>();
                            FollowInfo<List<UserInfo>> follow = new FollowInfo<>();
                            follow.setUsers(users);
                            QueryResp<FollowInfo<List<UserInfo>>> resp = new QueryResp<>();
                            // The return code is set to HttpApi.SUCCESS so the built response
                            // carries the same success code a real one would.
                            resp.setReturnCode(HttpApi.SUCCESS);
                            resp.setRecord(follow);
                            view.queryFollowerSucc(refresh, resp);
                        } else {
                            view.queryFollowerFailed(HttpApi.NETWORK_ERROR_MSG);
                        }
                    }
                });
    }
}
