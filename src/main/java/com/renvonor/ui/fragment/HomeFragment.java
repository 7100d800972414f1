/*
 * Builds the home screen as a tabbed pager from rank labels fetched from the server. onCreateView
 * binds the views and starts the label request. On success showHomeRankInfo makes a HomeView as
 * page 0 and one HomeListView per label, with matching tab titles. mListViews is shared with
 * onResume, onPause and onPageSelected, which forward lifecycle calls to pages once they exist.
 */
package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.ui.view.HomeListView;
import com.renvonor.ui.view.HomeView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.renvonor.ui.widget.ViewPagerFixed;
import com.renvonor.util.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseFragment implements LoadingView.LoadingViewListener, ViewPager.OnPageChangeListener {

    @Bind(R.id.home_vp)
    ViewPagerFixed mViewPager;
    @Bind(R.id.home_ldv)
    LoadingView mLoadingView;

    /**
     * Found with findViewById rather than bound, so the view binder does not set it.
     */
    TabPageIndicator mTabIndicator;

    /**
     * Pages in pager order: index 0 is a HomeView, later ones are HomeListViews. titles holds the
     * tab text at the same indexes.
     */
    private List<View> mListViews = new ArrayList<>();
    private List<RankLabelInfo> mRankLabelInfos = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * Read only in showHomeRankInfo, so setInitialPage must be called before the labels arrive to
     * take effect.
     */
    private int initialPage = 0;//when start first time,I will go to which page

    private Subscription mLabelsSubscription;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ty_main_home, null);
        ButterKnife.bind(this, view);
        mLoadingView.setLoadingViewListener(this);

        mTabIndicator = (TabPageIndicator)view.findViewById(R.id.home_tab_indicator);
        mTabIndicator.setOnPageChangeListener(this);


        // Emptied so that the lifecycle methods forward nothing until the new pages are built.
        mListViews.clear();
        loadHomeRankInfos();
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        GAUtil.sendScreen(getActivity().getApplication(), "Home");
        // Before the labels load there are no pages, so there is nothing to resume.
        if(mListViews.size() > 0){
            HomeView homeView = (HomeView)mListViews.get(0);
            homeView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mListViews.size() > 0){
            HomeView homeView = (HomeView)mListViews.get(0);
            homeView.onPause();
        }
    }

    private void showHomeRankInfo() {
        // Both lists are rebuilt from scratch, so a retry does not duplicate pages. For example,
        // two labels give three pages titled home, first label, second label.
        mListViews.clear();
        titles.clear();
        mListViews.add(new HomeView(getActivity()));
        titles.add(getResources().getString(R.string.main_tab_home));
        for (RankLabelInfo r : mRankLabelInfos) {
            mListViews.add(new HomeListView(getActivity(), r));
            titles.add(r.getName());
        }
        mViewPager.setAdapter(new ViewPagerAdapter(mListViews,titles));
        // The indicator reads the pager's adapter, so it is attached after setAdapter.
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setCurrentItem(initialPage);

    }

    //加载首页的内容数据，产品定位为 排行榜页面
    private void loadHomeRankInfos() {
        // The subscription is kept so onDestroyView can cancel it; a retry replaces the stored
        // reference.
        mLabelsSubscription = HttpApi.getInstance().getService().queryLabelRanks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RankLabelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RankLabelInfo>> listQueryResult) {
                        // Results that arrive after the activity has gone or started finishing are
                        // ignored.
                        if (HomeFragment.this.getActivity() != null && !HomeFragment.this.getActivity().isFinishing()) {
                            if (listQueryResult.isSucc()) {
                                mRankLabelInfos.clear();
                                mRankLabelInfos.addAll(listQueryResult.getRecord());
                                mLoadingView.setVisibility(View.GONE);
                                showHomeRankInfo();
                            } else {
                                ToastHelper.showToast(HomeFragment.this.getActivity(), listQueryResult.getReturnMsg());
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (HomeFragment.this.getActivity() != null && !HomeFragment.this.getActivity().isFinishing()) {
                            Logger.e("", throwable);
                            ToastHelper.showToast(HomeFragment.this.getActivity(), "Network error!");
                            mLoadingView.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A label request still pending goes with the view; a new view asks again in onCreateView.
        mLabelsSubscription.unsubscribe();
    }

    @Override
    public void clickTryAgain() {
        loadHomeRankInfos();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 holds the HomeView, so only later pages are cast to HomeListView and resumed
        // on selection.
        if(position > 0){
            HomeListView v = (HomeListView)mListViews.get(position);
            v.onResume();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Selects which page is shown first when the pages are built.
     */
    public void setInitialPage(int initialPage) {
        this.initialPage = initialPage;
    }
}
