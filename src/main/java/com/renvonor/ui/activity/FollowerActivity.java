/*
 * Shows a paged list of the followers of the user given in the "intent_extra_userid" extra. Page
 * requests go to FollowerPresenter, and the results come back through queryFollowerSucc and
 * queryFollowerFailed. The canLoading flag decides whether the scroll listener may start another
 * load. A trailing null in userList acts as a loading row: addLoading appends it and removeLoading
 * strips it before new data is added.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.renvonor.adapter.UserListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.listener.OnRecyclerScrollListener;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.presenter.FollowerPresenter;
import com.renvonor.ui.view.FollowerView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

public class FollowerActivity extends BaseActivity implements FollowerView, LoadingView.LoadingViewListener, SwipeRefreshLayout.OnRefreshListener{

    @Bind(R.id.users_nav_bar)
    NavigationBar navBar;
    @Bind(R.id.users_rv_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.users_layout_refresh)
    SwipeRefreshLayout mRefreshView;
    @Bind(R.id.users_lv_loading)
    LoadingView mLoadingView;

    private FollowerPresenter presenter;
    private UserListAdapter adapter;

    /**
     * Cleared at the start of every load and set true again only by a successful response, so
     * scroll events cannot start overlapping loads.
     */
    private boolean canLoading = true;
    /**
     * Compared with the size of each returned page to decide whether another page may follow.
     */
    private int pageSize = 15;

    private Integer userID;// userID

    private List<UserInfo> userList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_list_users;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new FollowerPresenter(this);

        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

        //set nav_bar
        navBar.titleTv.setText(getString(R.string.follow_fans));
        navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLoadingView.setLoadingViewListener(this);
        mRefreshView.setOnRefreshListener(this);

        adapter = new UserListAdapter(userList, this, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a request is running, after the last page and after a failure.
                // clickTryAgain and onRefresh load without this check.
                if (canLoading)
                    loadFollowers(false);
            }
        });
        mLoadingView.showLoadingView();
        loadFollowers(false); // load data
    }

    @Override
    public void clickTryAgain() { // clickTryAgain
        loadFollowers(false);
    }

    @Override
    public void onRefresh() { // onRefresh
        loadFollowers(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Followers");
    }

    @Override
    public void queryFollowerSucc( boolean refresh, QueryResp<FollowInfo<List<UserInfo>>> resp) {
        mRefreshView.setRefreshing(false); // stop refresh
        if (refresh) {
            // On refresh the whole list, including any null loading row, is cleared before the new
            // page is added.
            userList.clear();
        }
        List<UserInfo> users = resp.getRecord().getUsers();
        // The loading row is dropped without a notify because notifyDataSetChanged below redraws
        // the whole list.
        removeLoading(false);
        userList.addAll(users);
        adapter.notifyDataSetChanged();

        // set the loadingView visible status
        if (userList.size() > 0) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNotDataView();
            canLoading = false;
        }

        // Reset after the empty-list branch, so only the page size decides: a page of 15 allows
        // another load, and a page of 10 stops paging.
        canLoading = true;
        if (users.size() < pageSize) {
            canLoading = false;
        }
        // Appends the loading row only when more pages may follow and the list is not empty.
        addLoading();
    }

    @Override
    public void queryFollowerFailed(String errorMsg) {
        mRefreshView.setRefreshing(false);
        // Here the removal is notified, since no full adapter refresh follows.
        removeLoading(true);
        ToastHelper.showToast(FollowerActivity.this, errorMsg);

        if(userList.size() == 0) {
            mLoadingView.showErrorView();
        }
        canLoading = false;
    }

    /**
     * load Followers dara
     * @param isRefresh true:reresh data false:load more data
     */
    private void loadFollowers(boolean isRefresh){
        canLoading = false;
        // load more set the start
        int start = 0;
        // The count includes the null loading row. After a first page of 15 followers, addLoading
        // has made the size 16, so start is 15, the number of real items.
        if (!isRefresh && userList.size() > 0){
            start = userList.size() - 1;
        }
        // The subscription from the presenter is kept in compositeSubscription.
        compositeSubscription.add(presenter.queryFollow(isRefresh, start, pageSize, userID));
    }

    private void addLoading() {
        if (canLoading && userList.size() > 0) {
            // The null entry stands for the loading row at the end of the list.
            userList.add(null);
            adapter.notifyItemInserted(userList.size() - 1);
        }
    }

    /**
     * Removes the trailing null placeholder, if there is one.
     */
    private void removeLoading(boolean notify) {
        // Only a null last entry is removed, so an empty list or one without the row is left
        // unchanged.
        if (userList.size() > 0 && userList.get(userList.size() - 1) == null) {
            int position = userList.size() - 1;
            userList.remove(position);
            if(notify)
                adapter.notifyItemRemoved(position);
        }
    }
}
