/*
 * Shows a paged list of rooms for the users followed by the user given in the
 * "intent_extra_userid" extra. loadFollowed fetches one page of PAGESIZE items at an offset. Its
 * handlers append to or replace mRoomInfos, refresh the adapter, and decide whether the loading
 * view and the footer stay shown. The scroll listener asks for the next page when the bottom is
 * reached and the footer allows loading. Pull-to-refresh reattaches the footer and reloads from
 * offset 0.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FollowedActivity extends BaseActivity implements RoomListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Page size sent with each request. A response with exactly this many items is taken to mean
     * more may follow.
     */
    private static int PAGESIZE = 20; // set the pageSize
    @Bind(R.id.followed_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.followed_list_lv)
    ListView mFollowedLv;
    @Bind(R.id.followed_list_ldv)
    LoadingView mLoadingView;
    @Bind(R.id.talent_list_swipe)
    SwipeRefreshLayout mSwipeRefLayout;

    /**
     * A missing extra leaves this null, and it is passed to the query unchanged.
     */
    private Integer userID; // targetUserID

    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private RoomListAdapter mAdapter;
    private FooterView mFooterView; // List footer view

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_followed_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

        //set nav_bar
        mNavBar.titleTv.setText(getString(R.string.me_followed));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout.setOnRefreshListener(this);

        mFooterView = new FooterView(this);
        mFollowedLv.addFooterView(mFooterView); // add footerView to List
        // The footer starts hidden and is shown only after a full page arrives.
        mFooterView.setVisibility(View.GONE);
        mFollowedLv.setAdapter(mAdapter = new RoomListAdapter(this, mRoomInfos, this, false));
        // Image loading is paused while the list scrolls or flings, since both flags are true.
        // Scroll events are forwarded to the inner listener below.
        mFollowedLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load more when scroll to the bottom
                if (firstVisibleItem + visibleItemCount == totalItemCount && mFooterView.canLoading()) {
                    mFooterView.setLoading();
                    loadFollowed(false);
                }
            }
        }));

        // Shown until the first response picks between the list, the empty view and the error
        // view.
        mLoadingView.showLoadingView();
        mRoomInfos.clear();// clear all mRoomInfos in List
        mAdapter.notifyDataSetChanged(); // refresh listView data
        loadFollowed(false); // load the list data
    }

    @Override
    public void onClickRoom(View v, int position) {
        // start activity to liveRoom
        Room.enter(this, mRoomInfos.get(position));
    }

    /**
     * load Follow or watch data
     * @param isRefresh true:refresh data false load more data
     */
    private void loadFollowed(final boolean isRefresh) { // load data
        // The offset is 0 on refresh and otherwise the current room count, so after two full pages
        // the next request starts at 40.
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowedOrWatched(2, isRefresh? 0 : mRoomInfos.size(), PAGESIZE, userID, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<RoomInfo>>> talentInfoQueryResp) {
                        mSwipeRefLayout.setRefreshing(false); // stop refresh
                        if (talentInfoQueryResp.isSucc()) {
                            // On refresh the old rooms are dropped only after a successful
                            // response, so a failed refresh keeps the previous list.
                            if (isRefresh) {
                                mRoomInfos.clear();// clear all mRoomInfos in List
                            }
                            List<RoomInfo> talents = talentInfoQueryResp.getRecord().getUsers();
                            mRoomInfos.addAll(talents);
                            mAdapter.notifyDataSetChanged(); // refresh listView data
                            // set the loadingView visible status
                            if (mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            }else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                                // With no rooms at all, the footer is detached while the empty
                                // view shows.
                                mFollowedLv.removeFooterView(mFooterView); // remove footer
                            }
                            // set the footerView visible status
                            mFooterView.endLoading();
                            // A full page such as 20 of 20 keeps the footer visible for another
                            // load. A short page such as 7 hides and detaches it.
                            if (talents.size() == PAGESIZE) {
                                mFooterView.setVisibility(View.VISIBLE);
                            }else {
                                mFooterView.setVisibility(View.GONE);
                                mFollowedLv.removeFooterView(mFooterView); // remove footer
                            }
                        } else {
                            ToastHelper.showToast(FollowedActivity.this, talentInfoQueryResp.getReturnMsg());
                            // The error view replaces the list only when nothing is loaded yet;
                            // otherwise the rooms stay and only a toast appears.
                            if (mRoomInfos.size() == 0) {
                                mLoadingView.showErrorView();
                            }
                            mFooterView.setVisibility(View.GONE);
                            mFollowedLv.removeFooterView(mFooterView);
                            mFooterView.endLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mSwipeRefLayout.setRefreshing(false); //stop refresh
                        if (mRoomInfos.size() == 0) {
                            mLoadingView.showErrorView();
                        }
                        // The footer is detached on a network error; onRefresh is what adds it
                        // back.
                        mFollowedLv.removeFooterView(mFooterView);
                        mFooterView.endLoading();
                    }
                }));
    }

    @Override
    public void clickTryAgain() { // LoadData when lading failed
        // The error view only shows when the list is empty, so this retry starts at offset 0.
        loadFollowed(false);
    }

    @Override
    public void onRefresh() { // load new Data
        // The footer is added back so paging can resume after the refresh, because earlier
        // responses may have removed it. Removing it first keeps it from being added twice.
        mFollowedLv.removeFooterView(mFooterView);
        mFollowedLv.addFooterView(mFooterView); // add footerView to List
        mFooterView.setVisibility(View.GONE);
        // The list is replaced only if this request succeeds.
        loadFollowed(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Following");
    }
}
