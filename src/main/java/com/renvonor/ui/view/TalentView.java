/*
 * A paged list of one agency's rooms. The constructor binds the views, attaches the adapter and a
 * hidden footer, and requests the first page. Pull-to-refresh and the loading view's retry reload
 * from offset zero, while scrolling to the bottom requests the next page at an offset equal to the
 * rooms already held. A full page keeps the footer and scroll listener active; a shorter page
 * removes both, which stops paging until a refresh adds the footer back. Tapping a row enters that
 * room.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AgencyInfo;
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

public class TalentView extends FrameLayout implements RoomListAdapter.OnClickRoomListener,
        SwipeRefreshLayout.OnRefreshListener,LoadingView.LoadingViewListener,AbsListView.OnScrollListener{
    @Bind(R.id.agency_talent_list_lv)
    ListView mListView;
    @Bind(R.id.talent_list_ldv)
    LoadingView mLoadingView;
    @Bind(R.id.agency_talent_list_swiperl)
    SwipeRefreshLayout mSwipeRefLayout;
    private Context context;
    private AgencyInfo agencyInfo;
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private RoomListAdapter mAdapter = null;

    /**
     * Page length, and also the signal for more data: exactly this many rooms returned means
     * another page may be requested.
     */
    private static int PAGESIZE = 10;
    private FooterView mFooterView;

    public TalentView(Context context, AgencyInfo agencyInfo) {
        super(context);
        this.context = context;
        this.agencyInfo =agencyInfo;

        View view = View.inflate(context, R.layout.ty_agency_talent_list, this);
        // View.inflate with a root returns that root, so binding the returned view binds this
        // TalentView's own fields.
        ButterKnife.bind(view);
        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout.setOnRefreshListener(this);
        mAdapter = new RoomListAdapter(context, mRoomInfos, this, false);
        mListView.setAdapter(mAdapter);
        mFooterView = new FooterView(context);
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(GONE);
        // Not a refresh, so the offset is mRoomInfos.size(), which is still 0 here.
        loadAgencyTalent(false);
    }

    @Override
    public void onRefresh() {
        loadAgencyTalent(true);
    }

    @Override
    public void clickTryAgain() {
        loadAgencyTalent(true);
    }

    private void loadAgencyTalent(final boolean isRefresh) {
        // The offset is 0 on refresh and otherwise the count already held; for example, after 20
        // rooms the next request starts at 20.
        HttpApi.getInstance().getService().queryAgencyTalent(2, isRefresh?0:mRoomInfos.size(), PAGESIZE, agencyInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RoomInfo>> resp) {
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            if (resp.isSucc()) {
                                List<RoomInfo> curRooms = resp.getRecord();
                                // On refresh the list is cleared and the footer is removed before
                                // being added again, so it is not attached twice and comes back if
                                // an earlier short page had removed it.
                                if (isRefresh) {
                                    mRoomInfos.clear();
                                    mListView.removeFooterView(mFooterView);
                                    mListView.addFooterView(mFooterView);
                                }
                                mSwipeRefLayout.setRefreshing(false);
                                mRoomInfos.addAll(curRooms);
                                mAdapter.notifyDataSetChanged();
                                mFooterView.endLoading();

                                // The no-data view appears only when the whole list is empty, not
                                // when a later page returns nothing.
                                if (mRoomInfos.size() > 0) {
                                    mLoadingView.setVisibility(GONE);
                                } else {
                                    mLoadingView.setVisibility(VISIBLE);
                                    mLoadingView.showNotDataView();
                                }

                                // With PAGESIZE 10, a page of 10 keeps paging enabled, while a
                                // page of 7 hides the footer, drops the scroll listener and
                                // removes the footer.
                                if (curRooms.size() == PAGESIZE) {
                                    mFooterView.setVisibility(VISIBLE);
                                    mListView.setOnScrollListener(TalentView.this);
                                } else {
                                    mFooterView.setVisibility(GONE);
                                    mListView.setOnScrollListener(null);
                                    mListView.removeFooterView(mFooterView);
                                }
                            } else {
                                ToastHelper.showToast(getContext(), resp.getReturnMsg());
                                mSwipeRefLayout.setRefreshing(false);
                                mFooterView.endLoading();
                                // The error view is shown only while the loading view is still
                                // visible, which means no rooms were ever shown; otherwise only
                                // the toast appears and the list stays.
                                if (mLoadingView.getVisibility() == VISIBLE) {
                                    mLoadingView.showErrorView();
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                            ToastHelper.showToast(getContext(), "Network error!");
                            mSwipeRefLayout.setRefreshing(false);
                            mFooterView.endLoading();
                            if (mLoadingView.getVisibility() == VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClickRoom(View view, int index) {
        // The index is used directly as a position in mRoomInfos.
        Room.enter(getContext(), mRoomInfos.get(index));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row, footer included, is on screen and the footer allows loading.
        // setLoading comes before the request, and every callback calls endLoading, so each
        // request is bracketed by these two calls.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadAgencyTalent(false);
        }
    }
}
