/*
 * Shows a list of rooms fetched for the logged-in user, and opens a room when a row is tapped.
 * onCreate sets up the views and starts loadHistory. The query uses the id stored by SPUtil's
 * login info, and its results go into one shared list. A LoadingView covers the list until data
 * arrives, turns into an empty view or an error view, and its retry calls loadHistory again.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HistoryListActivity extends BaseActivity implements RoomListAdapter.OnClickRoomListener,
        LoadingView.LoadingViewListener{

    private NavigationBar mNavBar;
    private ListView mListView;
    private LoadingView mLoadingView;
    /**
     * Shared by the adapter and onClickRoom, so a row position indexes straight into this list.
     */
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private RoomListAdapter mAdapter = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_history_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar = (NavigationBar) findViewById(R.id.history_nav_bar);
        mNavBar.titleTv.setText(getString(R.string.me_history));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingView = (LoadingView) findViewById(R.id.history_list_ldv);
        mLoadingView.setLoadingViewListener(this);
        mListView = (ListView) findViewById(R.id.history_list_lv);
        // Pauses image loading through the shared ImageLoader while the list scrolls or flings,
        // and resumes it when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        loadHistory();
    }

    /**
     * Sends the query on an IO thread and fills the list on the main thread.
     */
    private void loadHistory() {
        compositeSubscription.add(
                HttpApi.getInstance().getService().queryFollowedOrWatched(2, 0, 20,
                        SPUtil.getUserLoginInfo(this).getId(), 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                            @Override
                            public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                                if (resp.isSucc()) {
                                    // Results are appended to the existing list rather than
                                    // replacing it.
                                    mRoomInfos.addAll(resp.getRecord().getUsers());
                                    // A new adapter is built over the same list on each successful
                                    // response and replaces the one on the ListView.
                                    mAdapter = new RoomListAdapter(HistoryListActivity.this, mRoomInfos,
                                            HistoryListActivity.this, false);
                                    mListView.setAdapter(mAdapter);
                                    // A successful reply with no rooms shows the empty view
                                    // instead of hiding the loading view.
                                    if(mRoomInfos.size()>0) {
                                        mLoadingView.setVisibility(View.GONE);
                                    } else {
                                        mLoadingView.showNotDataView();
                                    }
                                } else {
                                    // A server-side failure shows both the error view, with its
                                    // retry, and the server's message.
                                    mLoadingView.showErrorView();
                                    ToastHelper.showToast(HistoryListActivity.this, resp.getReturnMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A transport error shows the error view with its retry, and no
                                // toast is shown.
                                Logger.e("", throwable);
                                mLoadingView.showErrorView();
                            }
                        })
        );
    }

    @Override
    public void onClickRoom(View view, int position) {
        // The position comes from the adapter, which reads the same list, so it points to the
        // tapped room.
        Room.enter(this, mRoomInfos.get(position));
    }

    @Override
    public void clickTryAgain() {
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "History");
    }
}
