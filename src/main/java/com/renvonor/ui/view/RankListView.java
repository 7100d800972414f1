/*
 * Shows one ranking of users, page by page, in a pull-to-refresh list picked by a rank type and a
 * time period. Loads start from three places. The constructor, setRankType and retry append from
 * the current row count, pull-to-refresh reloads from offset 0, and reaching the list end appends
 * the next page when the footer allows it. Every request goes through loadRankDatas, which updates
 * the shared row list, the adapter, the loading view and the footer on the main thread. Tapping a
 * row opens that user's profile screen.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.widget.CommonAdapter;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewHolder;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RankListView extends FrameLayout
        implements SwipeRefreshLayout.OnRefreshListener, LoadingView.LoadingViewListener, AbsListView.OnScrollListener {

    /**
     * Page length for every request. A page that comes back with exactly this many rows is taken
     * to mean more may follow, and the footer is shown.
     */
    private static int PAGESIZE = 20;

    private FooterView mFooterView;

    /**
     * The adapter reads this same list, so each change here is followed by notifyDataSetChanged.
     * Its size is also the offset for appending loads.
     */
    private List<UserInfo> userInfos = new ArrayList<>();
    private ListView mListView;
    private LoadingView mLoadingView;
    private CommonAdapter<UserInfo> uAdapter;
    private SwipeRefreshLayout mSwipeRefLayout;
    private int mRankType;
    private int mTimeType;
    /**
     * Holds every in-flight request so setRankType can cancel them together.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public RankListView(Context context, int rankType, int timeType) {
        super(context);

        mRankType = rankType;
        mTimeType = timeType;
        mFooterView = new FooterView(context);

        addView(LayoutInflater.from(context).inflate(R.layout.ty_main_ranklist_list, null),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView = (ListView) findViewById(R.id.ranklist_list_lv);

        mLoadingView = (LoadingView) findViewById(R.id.ranklist_list_ldv);
        mLoadingView.setLoadingViewListener(this);

        mSwipeRefLayout = (SwipeRefreshLayout) findViewById(R.id.ranklist_list_swiperl);
        mSwipeRefLayout.setOnRefreshListener(this);

        // The footer is added before setAdapter, which older ListView versions require. It stays
        // hidden until a full page arrives.
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(GONE);

        uAdapter = new CommonAdapter<UserInfo>(getContext(), userInfos, R.layout.ty_anchor_list_item) {
            @Override
            public int getCount(List<UserInfo> userInfos) {
                return userInfos.size();
            }

            @Override
            public void getView(int position, ViewHolder helper, List<UserInfo> datas) {
                CommonAdapter.getUserView(RankListView.this.getContext(), position, helper, datas);
            }

            @Override
            public void onClick(int position, View view, List<UserInfo> datas) {
                Intent it = new Intent(RankListView.this.getContext(), UserInfoActivity.class);
                // Opens the tapped row's profile, passing its id as an intent extra.
                it.putExtra("intent_extra_userid", datas.get(position).getId());
                RankListView.this.getContext().startActivity(it);
            }
        };
        mListView.setAdapter(uAdapter);
        mListView.setOnScrollListener(this);

        // The first page is fetched at once; the list is empty, so the offset is 0.
        loadRankDatas(false);
    }

    /**
     * When isRefresh is true, this asks for offset 0 and replaces the rows on success. Otherwise
     * it asks for offset userInfos.size() and appends. For example, with 40 rows loaded it
     * requests offset 40, count 20.
     */
    private void loadRankDatas(final boolean isRefresh) {
        Observable<QueryResp<RankLabelInfo<UserInfo>>> observable = null;

        // Rank types other than 1 and 2 all fall through to the last query.
        if (mRankType == 1) {        //富豪榜
            observable = HttpApi.getInstance().getService().queryRich(isRefresh ? 0 : userInfos.size(), PAGESIZE, mTimeType);
        } else if (mRankType == 2) { //明星榜
            observable = HttpApi.getInstance().getService().queryStar(isRefresh ? 0 : userInfos.size(), PAGESIZE, mTimeType);
        } else {                     //人气榜
            observable = HttpApi.getInstance().getService().queryPop(isRefresh ? 0 : userInfos.size(), PAGESIZE, mTimeType);
        }

        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can touch views.
        mSubscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<RankLabelInfo<UserInfo>>>() {
                               @Override
                               public void call(QueryResp<RankLabelInfo<UserInfo>> resp) {
                                   mSwipeRefLayout.setRefreshing(false);
                                   if (resp.isSucc()) {
                                       // A refresh clears the rows only after success, so a failed
                                       // pull-to-refresh leaves the old list in place.
                                       if (isRefresh) {
                                           userInfos.clear();
                                       } else {
                                           mFooterView.endLoading();
                                       }

                                       mSwipeRefLayout.setRefreshing(false);
                                       userInfos.addAll(resp.getRecord().getRank());
                                       uAdapter.notifyDataSetChanged();

                                       if (userInfos.size() > 0) {
                                           mLoadingView.setVisibility(GONE);
                                       } else {
                                           mLoadingView.setVisibility(VISIBLE);
                                           mLoadingView.showNotDataView();
                                       }

                                       mFooterView.endLoading();
                                       // Only a full page keeps paging open. For example, 20 rows
                                       // back shows the footer for another load, while 13 rows
                                       // hides it.
                                       if (resp.getRecord().getRank().size() == PAGESIZE) {
                                           mFooterView.setVisibility(VISIBLE);
                                       } else {
                                           mFooterView.setVisibility(GONE);
                                       }
                                   } else {
                                       ToastHelper.showToast(getContext(), resp.getReturnMsg());

                                       // On a failed response the existing rows stay. The error
                                       // view appears only when nothing is loaded; otherwise the
                                       // toast is the sole signal.
                                       if (userInfos.size() == 0) {
                                           mLoadingView.showErrorView();
                                       }

                                       mFooterView.endLoading();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mSwipeRefLayout.setRefreshing(false);
                                ToastHelper.showToast(getContext(), "Network error!");

                                // Transport failures follow the same rule as failed responses:
                                // rows are kept and the error view is shown only for an empty
                                // list.
                                if (userInfos.size() == 0) {
                                    mLoadingView.showErrorView();
                                }

                                mFooterView.endLoading();
                            }
                        }
                ));
    }

    /**
     * Switches the ranking. The old rows and the old ranking's pending requests are dropped first,
     * so the load that follows starts at offset 0. The time type is kept.
     */
    public void setRankType(int type) {
        mRankType = type;
        // clear unsubscribes pending requests but keeps the composite usable for the load added
        // below, which unsubscribe would not.
        mSubscriptions.clear();

        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.showLoadingView();

        mFooterView.setVisibility(GONE);

        userInfos.clear();
        uAdapter.notifyDataSetChanged();
        loadRankDatas(false);
    }

    @Override
    public void onRefresh() {
        loadRankDatas(true);
    }

    @Override
    public void clickTryAgain() {
        // Retry uses the append path; with no rows that still means offset 0.
        loadRankDatas(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleIndex, int visibleCount, int totalCount) {

        // True when the last item, footer included, is on screen. The footer is put into its
        // loading state before the request starts.
        if (firstVisibleIndex + visibleCount == totalCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadRankDatas(false);
        }
    }
}
