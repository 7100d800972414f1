/*
 * Shows a paged, pull-to-refresh list of agencies. For a logged-in user whose first membership
 * record has family status 1, it also shows a button that opens AgencyActivity for that record's
 * family value. Loading is delegated to AgencyPresenter, which calls back queryAgencySucc or
 * queryAgencyFailed, and each load's subscription goes into compositeSubscription. The agencys
 * list backs the adapter and may end in a null entry that marks a pending next page. canLoading
 * gates scroll-triggered loads: it is cleared when a request starts and set again only after a
 * full page arrives.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import com.renvonor.adapter.AgencyListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.listener.OnRecyclerScrollListener;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.model.entity.AgencyMemberInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.presenter.AgencyPresenter;
import com.renvonor.ui.view.AgencyListView;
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

public class AgencyListActivity extends BaseActivity implements AgencyListView,
        LoadingView.LoadingViewListener, SwipeRefreshLayout.OnRefreshListener{

    @Bind(R.id.agencys_nav_bar)
    NavigationBar navBar;

    @Bind(R.id.agencys_rv_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.agencys_layout_refresh)
    SwipeRefreshLayout mRefreshView;
    @Bind(R.id.agencys_lv_loading)
    LoadingView mLoadingView;

    @Bind(R.id.nav_bar_opr) Button myAgencyBtn;

    private AgencyPresenter presenter;
    private AgencyListAdapter adapter;
    private boolean canLoading = true;
    /**
     * Requested page size, which is also the threshold for deciding whether more pages remain.
     */
    private int pageSize = 6;

    // RecyclerView Data
    private List<AgencyInfo> agencys = new ArrayList<>();


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_list_agency;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AgencyPresenter(this);

        navBar.titleTv.setText("Agency");
        navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The membership lookup runs only when a login is stored; without one the button is
        // hidden.
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo != null) {
            compositeSubscription.add(HttpApi.getInstance().getService().queryAgencyMember(
                    2, 0, 1, userInfo.getId(), 1, null, null).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<List<AgencyMemberInfo>>>() {
                        @Override
                        public void call(final QueryResp<List<AgencyMemberInfo>> resp) {
                            // Only the first membership record is checked, and any other response
                            // leaves the button's visibility as the layout set it.
                            if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                AgencyMemberInfo ami = resp.getRecord().get(0);
                                 if (new Integer(1).equals(ami.getFamilyStatus())) {
                                     myAgencyBtn.setVisibility(View.VISIBLE);
                                     myAgencyBtn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent it = new Intent(AgencyListActivity.this,
                                                     AgencyActivity.class);
                                             // Sends the record's family value under the key
                                             // AgencyActivity reads its agency id from.
                                             it.putExtra("intent_extra_agencyinfo",
                                                     resp.getRecord().get(0).getFamily());
                                             startActivity(it);
                                         }
                                     });
                                 }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Lookup errors are only logged and leave the button unchanged.
                            Logger.e("", throwable);
                        }
                    }));
        } else {
            myAgencyBtn.setVisibility(View.GONE);
        }

        mLoadingView.setLoadingViewListener(this);
        mRefreshView.setOnRefreshListener(this);

        adapter = new AgencyListAdapter(agencys, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onLoadMore() {
                // Ignores scroll triggers while a request is in flight or after the last page.
                if (canLoading) {
                    loadAgency(false);
                }
            }
        });

        mLoadingView.showLoadingView();
        loadAgency(false);

    }

    @Override
    public void clickTryAgain() {
        loadAgency(false);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0, and the list is cleared when the result arrives.
        loadAgency(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Agencies");
    }


    @Override
    public void queryAgencySucc(boolean refresh, QueryResp<List<AgencyInfo>> resp) {
        mRefreshView.setRefreshing(false);
        if (refresh) {
            agencys.clear();
        }
        List<AgencyInfo> curAgencys = resp.getRecord();
        // The placeholder is dropped without its own notification because notifyDataSetChanged
        // follows right after.
        removeLoading(false);
        agencys.addAll(curAgencys);
        adapter.notifyDataSetChanged();

        if (agencys.size() > 0) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNotDataView();
            canLoading = false;
        }

        // More pages are assumed only when this page was full. With pageSize 6, a page of 6
        // enables loading and appends a placeholder, while a page of 4 stops it.
        canLoading = true;
        if (curAgencys.size() < pageSize) {
            canLoading = false;
        }
        addLoading();
    }

    @Override
    public void queryAgencyFailed(String errorMsg) {
        mRefreshView.setRefreshing(false);
        removeLoading(true);
        ToastHelper.showToast(this, errorMsg);
        // The error view replaces the list only when nothing has loaded; otherwise the loaded rows
        // stay and only a toast appears.
        if (agencys.size() == 0) {
            mLoadingView.showErrorView();
        }
        // Scrolling does not retry after a failure; clickTryAgain or a refresh has to start the
        // next load.
        canLoading = false;
    }

    private void loadAgency(boolean isRefresh) {
        // Cleared before the request so further scroll events cannot start a duplicate load.
        canLoading = false;
        // While more pages are expected, the list ends in the null placeholder, so size minus one
        // counts the real rows: six agencies plus the placeholder gives size 7 and start 6.
        int start = (!isRefresh && agencys.size() > 0) ? agencys.size() - 1 : 0;

        compositeSubscription.add(presenter.queryAgency(isRefresh, start, pageSize));
    }

    // 在列表末尾添加加载占位项
    private void addLoading() {
        // An empty list gets no placeholder, which leaves the empty-state view alone.
        if (canLoading && agencys.size() > 0) {
            agencys.add(null);
            adapter.notifyItemInserted(agencys.size() - 1);
        }
    }
    // 移除列表末尾的加载占位项
    private void removeLoading(boolean notify) {
        if (agencys.size() > 0 && agencys.get(agencys.size() - 1) == null) {
            agencys.remove(agencys.size() - 1);
            if (notify) {
                // After the removal, the old last index equals the new size: a size of 7 drops to
                // 6, and index 6 is reported removed.
                adapter.notifyItemRemoved(agencys.size());
            }
        }
    }
}
