/*
 * Requests one page of agencies through the shared HTTP service, running the call on an IO thread
 * and handing the outcome to the AgencyListView on the main thread. Successful responses go to
 * queryAgencySucc with the caller's refresh flag unchanged, and failure codes and thrown errors
 * both end in queryAgencyFailed.
 */
package com.renvonor.presenter;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.ui.view.AgencyListView;
import com.renvonor.util.Logger;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgencyPresenter implements BasePresenter{

    private AgencyListView view;

    public AgencyPresenter(AgencyListView view) {
        this.view = view;
    }

    /**
     * Returns the live Subscription so the caller can keep it and unsubscribe later; start and
     * offset are passed straight through as the paging window.
     */
    public Subscription queryAgency(final boolean refresh, int start, int offset) {
        return HttpApi.getInstance().getService().queryAgency(
                2, start, offset, 1, null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AgencyInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AgencyInfo>> resp) {
                        if (resp.isSucc()) {
                            view.queryAgencySucc(refresh, resp);
                        } else {
                            view.queryAgencyFailed(resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        // Any thrown error, including a parse error, is reported with the shared
                        // network-error text rather than its own message.
                        view.queryAgencyFailed(HttpApi.NETWORK_ERROR_MSG);
                    }
                });
    }
}
