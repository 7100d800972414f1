/*
 * Builds the main home feed as one list: an ad carousel as the header, then a recommended group,
 * then paged popular rooms. Loading is a chain in which each request starts the next only on
 * success: loadAdsData, then loadRecommendInfos, then loadPopData(true). Pull-to-refresh restarts
 * the chain at the recommendations and leaves the ads as they were. Scrolling to the end appends
 * popular pages of eight, with refreshTimes holding the paging offset and mLoadMore the pending
 * request. onResume and onPause are passed on to the carousel.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RecommendInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, RoomListAdapter.OnClickRoomListener, AbsListView.OnScrollListener {
    private SwipeRefreshLayout mSwipeRefLayout;
    private ListView mListView;
    private LoadingView mLoadingView;
    private FooterView mFooterView;
    /**
     * Backs the adapter: the recommended rooms first, then every popular page loaded so far;
     * onClickRoom indexes into it.
     */
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    /**
     * Shared with HomeAdverseView, which pages through this same list.
     */
    private List<AdverseInfo> mAdverseInfos = new ArrayList<>();
    private HomeAdverseView mAdverseView;
    private RoomListAdapter mAdapter = null;
    private static int PAGESIZE = 8;
    /**
     * Popular pages already asked for since the last refresh; a load-more uses refreshTimes *
     * PAGESIZE as its offset.
     */
    private int refreshTimes = 1;
    /**
     * Holds only the latest load-more request; refresh requests are not stored, so onRefresh never
     * cancels them.
     */
    private Subscription mLoadMore;

    public HomeView(Context context) {
        super(context);
        View.inflate(context, R.layout.ty_main_home_list, this);
        mListView = (ListView) findViewById(R.id.home_list_lv);

        mLoadingView = (LoadingView) findViewById(R.id.home_list_ldv);
        // Stays hidden until loadPopData finds the combined list empty or a failed ads request
        // shows its error view.
        mLoadingView.setVisibility(GONE);
        mSwipeRefLayout = (SwipeRefreshLayout) findViewById(R.id.home_list_swiperl);
        mSwipeRefLayout.setOnRefreshListener(this);

        mAdapter = new RoomListAdapter(context, mRoomInfos, this, true);
        mListView.setAdapter(mAdapter);

        mListView.setAdapter(null);
        mAdapter = new RoomListAdapter(getContext(), mRoomInfos, this, true);
        mListView.setAdapter(mAdapter);

        // Created here but attached only by loadPopData(true), once the first popular page
        // arrives.
        mFooterView = new FooterView(context);

        // The initial load shows the ads as the list header, then follows the same path as a
        // pull-to-refresh: recommendations first, then the first popular page.
        loadAdsData();
    }

    public void onResume() {
        mSwipeRefLayout.setRefreshing(false);
        // mAdverseView stays null until the ads request succeeds, so resuming or pausing before
        // then does nothing to the carousel.
        if (mAdverseView != null)
            mAdverseView.onResume();
    }

    public void onPause() {
        if (mAdverseView != null)
            mAdverseView.onPause();
    }

    /**
     * Runs only from the constructor, so the ad header is added once.
     */
    private void loadAdsData() {
        HttpApi.getInstance().getService().queryAdvertise(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AdverseInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AdverseInfo>> resp) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            mAdverseInfos.clear();
                            mAdverseInfos.addAll(resp.getRecord());
                            mListView.setAdapter(null);
                            // The header goes in while no adapter is set, as older ListViews need.
                            mListView.addHeaderView(mAdverseView = new HomeAdverseView(getContext(), mAdverseInfos));
                            // Starts the carousel's four-second loop at once, without waiting for
                            // the host's onResume.
                            mAdverseView.onResume();
                            // A new adapter is set after the header goes in, so the list shows the
                            // header above the rooms.
                            mAdapter = new RoomListAdapter(getContext(), mRoomInfos, HomeView.this, true);
                            mListView.setAdapter(mAdapter);
                            loadRecommendInfos();
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            // On failure the chain stops here; recommendations and popular rooms
                            // load only on a later pull-to-refresh.
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        Logger.e("", throwable);
                        mSwipeRefLayout.setRefreshing(false);
                        ToastHelper.showToast(getContext(), "Network error!");
                        mLoadingView.showErrorView();
                    }
                });
    }

    /**
     * Recommended rooms from the latest successful recommendations request; loadPopData(true)
     * copies them to the head of mRoomInfos.
     */
    private List<RoomInfo> recommended = new ArrayList<>();

    private void loadRecommendInfos() {
        HttpApi.getInstance().getService().queryRecommends()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RecommendInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RecommendInfo>> resp) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            recommended.clear();
                            // Each RecommendInfo adds its room cover; only the first one gets
                            // label id -1 and the recommend title, so the group's leading row
                            // carries the label.
                            for (int i = 0; i < resp.getRecord().size(); i++) {
                                RoomInfo r = resp.getRecord().get(i).getRoomCoverInfo();
                                if (i == 0) {
                                    r.setLabelid(-1);
                                    r.setLabelName(getResources().getString(R.string.main_tab_recommend));
                                }
                                recommended.add(r);
                            }
                            // The shown list is rebuilt only once the popular page arrives, so a
                            // failed popular request leaves the previous list on screen.
                            loadPopData(true);
                        } else {
                            // A failure here ends the chain, and mRoomInfos keeps its old
                            // contents.
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        Logger.e("", throwable);
                        mSwipeRefLayout.setRefreshing(false);
                        ToastHelper.showToast(getContext(), "Network error!");
                    }
                });

    }

    private void loadPopData(final boolean isRefresh) {
        // Refresh asks for offset 0. A load-more reads the counter and then bumps it: with
        // refreshTimes at 1 it asks for 8 and leaves 2, and the next one asks for 16.
        Subscription subscription = HttpApi.getInstance().getService().queryPopular(isRefresh ? 0 : refreshTimes++ * PAGESIZE, PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> resp) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            if (isRefresh) {
                                mRoomInfos.clear();
                                // Recommended rows come first; load-more offsets count popular
                                // rows only, never these.
                                mRoomInfos.addAll(recommended);
                                mListView.removeFooterView(mFooterView);
                                mListView.addFooterView(mFooterView);
                            }
                            List<RoomInfo> popList = resp.getRecord().getRank();
                            for (int i = 0; i < popList.size(); i++) {
                                RoomInfo r = popList.get(i);
                                // Only a refresh labels its first popular row, with label id -2
                                // and the popularity title; appended pages carry no label.
                                if (i == 0 && isRefresh) {
                                    r.setLabelid(-2);
                                    r.setLabelName(getResources().getString(R.string.rank_popularity));
                                }
                                mRoomInfos.add(r);
                            }
                            mAdapter.notifyDataSetChanged();
                            mFooterView.endLoading();
                            if (mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(GONE);
                            } else {
                                mLoadingView.setVisibility(VISIBLE);
                                mLoadingView.showNotDataView();
                            }
                            // A page shorter than eight ends paging: the footer is hidden and
                            // removed and the scroll listener cleared, until the next refresh adds
                            // the footer again.
                            if (popList.size() == PAGESIZE) {
                                mFooterView.setVisibility(VISIBLE);
                                mListView.setOnScrollListener(HomeView.this);
                            } else {
                                mFooterView.setVisibility(GONE);
                                mListView.setOnScrollListener(null);
                                mListView.removeFooterView(mFooterView);
                            }
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            // A failed page is asked for again by the next load-more.
                            if (!isRefresh)
                                refreshTimes--;
                            mFooterView.endLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        Logger.e("", throwable);
                        ToastHelper.showToast(getContext(), "Network error!");
                        mSwipeRefLayout.setRefreshing(false);
                        // Example: a load-more for offset 16 left refreshTimes at 3; this failure
                        // puts it back to 2, so the next scroll asks for 16 again.
                        if (!isRefresh)
                            refreshTimes--;
                        mFooterView.endLoading();
                    }
                });
        // Kept so that onRefresh can unsubscribe a load-more still pending.
        if (!isRefresh)
            mLoadMore = subscription;
    }

    @Override
    public void onRefresh() {
        // Resets the paging counter, so the next load-more starts again at offset 8. A load-more
        // still pending is dropped, so its page is not appended to the refreshed list.
        refreshTimes = 1;
        if (mLoadMore != null)
            mLoadMore.unsubscribe();
        // Resets the footer, whose request was just cancelled, so a later scroll to the end can
        // load again.
        mFooterView.endLoading();
        // Starts at the recommendations; the ads are not fetched again.
        loadRecommendInfos();
    }

    @Override
    public void onClickRoom(View view, int index) {
        Room.enter(getContext(), mRoomInfos.get(index));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same end-of-list trigger as in the ranking list; setLoading runs before the request, and
        // every response path of loadPopData calls endLoading.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadPopData(false);
        }
    }
}
