/*
 * Shows one ranking label's rooms as a paged, pull-to-refresh list. The first onResume loads page
 * one. A pull-to-refresh reloads from offset zero and replaces the rows, and scrolling to the end
 * appends the next 20, using the current row count as the offset. The footer and scroll listener
 * stay attached only while the last page came back full. The LoadingView covers an empty list, and
 * its retry button starts another load. Responses are handled on the main thread through RxJava.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, RoomListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener, AbsListView.OnScrollListener {
    private SwipeRefreshLayout mSwipeRefLayout;
    private ListView mListView;
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private RoomListAdapter mAdapter = null;
    private LoadingView mLoadingView;
    /**
     * Makes the first load happen once, on the first onResume, rather than in the constructor.
     */
    private boolean isFirstTime = true;
    private RankLabelInfo mRankLabelInfo;
    private FooterView mFooterView;
    /**
     * Used both as the request size and as the end-of-data test, because a page shorter than 20
     * means no more rows.
     */
    private static int PAGESIZE = 20;

    public HomeListView(Context context, RankLabelInfo rankLabelInfo) {
        super(context);
        mRankLabelInfo = rankLabelInfo;
        addView(LayoutInflater.from(context).inflate(R.layout.ty_main_home_list, null), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView = (ListView) findViewById(R.id.home_list_lv);
        mLoadingView = (LoadingView) findViewById(R.id.home_list_ldv);
        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout = (SwipeRefreshLayout) findViewById(R.id.home_list_swiperl);
        mSwipeRefLayout.setOnRefreshListener(this);

        mFooterView = new FooterView(context);
        // The footer goes in before setAdapter and stays hidden until a full page shows that more
        // rows may exist.
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(GONE);
        mAdapter = new RoomListAdapter(context, mRoomInfos, this, false);
        mListView.setAdapter(mAdapter);
        isFirstTime = true;
    }

    public void onResume() {
        if (isFirstTime) {
            isFirstTime = false;
            loadRoomInfos(false);
        }
        // Clears any refresh spinner left over each time the host resumes.
        mSwipeRefLayout.setRefreshing(false);
    }

    private void loadRoomInfos(final boolean isRefresh) {
        // Offset is 0 on refresh, otherwise the number of rows already shown: with 40 rooms
        // loaded, the next call asks for rows from 40 onward.
        HttpApi.getInstance().getService().queryLabelRank(
                isRefresh ? 0 : mRoomInfos.size(), PAGESIZE,
                mRankLabelInfo.getLabelId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> resp) {
                        // Drops the response when the context is gone or its Activity is
                        // finishing; the cast assumes the view was built with an Activity context.
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            if (isRefresh) {
                                mRoomInfos.clear();
                                // Removing before adding keeps exactly one footer, and puts it
                                // back if an earlier short page had removed it.
                                mListView.removeFooterView(mFooterView);
                                mListView.addFooterView(mFooterView);
                            }
                            mSwipeRefLayout.setRefreshing(false);
                            mRoomInfos.addAll(resp.getRecord().getRank());
                            mAdapter.notifyDataSetChanged();
                            mFooterView.endLoading();
                            if (mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(GONE);
                            } else {
                                mLoadingView.setVisibility(VISIBLE);
                                mLoadingView.showNotDataView();
                            }

                            // Example: 45 rooms arrive as 20, 20 and 5, and after the third page
                            // the footer and scroll listener go away, so no further request fires.
                            // With exactly 40 rooms, a third request returns 0 rows and ends
                            // paging the same way.
                            if (resp.getRecord().getRank().size() == PAGESIZE) {
                                mFooterView.setVisibility(VISIBLE);
                                mListView.setOnScrollListener(HomeListView.this);
                            } else {
                                mFooterView.setVisibility(GONE);
                                mListView.setOnScrollListener(null);
                                mListView.removeFooterView(mFooterView);
                            }
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            mFooterView.endLoading();
                            // The error view appears only when the loading view is already on
                            // screen, so a failed next page leaves the loaded rows visible.
                            if (mLoadingView.getVisibility() == View.VISIBLE)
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
                        mFooterView.endLoading();
                        if (mLoadingView.getVisibility() == View.VISIBLE)
                            mLoadingView.showErrorView();
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadRoomInfos(true);
    }

    @Override
    public void onClickRoom(View view, int index) {
        Room.enter(getContext(), mRoomInfos.get(index));
    }

    @Override
    public void clickTryAgain() {
        // Retry reuses the non-refresh path; after a failed first load the list is empty, so the
        // offset is 0.
        loadRoomInfos(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row is the last row, footer included; canLoading is checked
        // first, setLoading runs before the request, and every response path calls endLoading.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadRoomInfos(false);
        }
    }
}
