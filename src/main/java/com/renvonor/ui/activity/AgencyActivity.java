/*
 * Shows one agency in a two-tab pager, loading it by the id passed in the starting intent.
 * onCreate reads the id, wires the back button and calls loadAgency. The query runs on an IO
 * thread, and on the main thread its first record builds an AgencyView page and a TalentView page,
 * attaches them to the pager and tab indicator, and sets the title. The subscription is added to
 * compositeSubscription, and a retry click repeats the same load.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.ui.view.AgencyView;
import com.renvonor.ui.view.TalentView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.renvonor.util.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgencyActivity extends BaseActivity implements LoadingView.LoadingViewListener{

    @Bind(R.id.agency_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.agency_tab_indicator)
    TabPageIndicator mTabIndicator;
    @Bind(R.id.agency_vp)
    ViewPager mViewPager;

    private AgencyInfo agencyInfo;
    private List<View> views = new ArrayList<>();
    /**
     * Tab titles, in the same order as the pages added to views.
     */
    private final List<String> TITLE = Arrays.asList(
            "AGENCY", "Talent Roster");
    private Integer agencyId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agency;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent carries no such extra, the id becomes 0 and is still sent in the query.
        agencyId = getIntent().getIntExtra("intent_extra_agencyinfo", 0);

        mNavBar = (NavigationBar) findViewById(R.id.agency_nav_bar);
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadAgency();

    }

    private void loadAgency() {
        // A start of 0 and a page size of 1 ask for a single agency, filtered by agencyId where
        // the list screen passes null.
        compositeSubscription.add(
                HttpApi.getInstance().getService().queryAgency(
                        2, 0, 1, 1, agencyId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<QueryResp<List<AgencyInfo>>>() {
                            @Override
                            public void call(QueryResp<List<AgencyInfo>> resp) {
                                if (resp.isSucc()) {
                                    // A successful but empty record leaves the pager untouched.
                                    if (resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                        agencyInfo = resp.getRecord().get(0);

                                        // Clearing first keeps a repeated load, such as a retry,
                                        // from appending a second pair of pages.
                                        views.clear();
                                        views.add(new AgencyView(AgencyActivity.this, agencyInfo));
                                        views.add(new TalentView(AgencyActivity.this, agencyInfo));
                                        mViewPager.setAdapter(new ViewPagerAdapter(views, TITLE));
                                        // The indicator reads its tabs from the pager's adapter,
                                        // so the adapter has to be set first.
                                        mTabIndicator.setViewPager(mViewPager);
                                        mTabIndicator.setVisibility(View.VISIBLE);
                                        mViewPager.setVisibility(View.VISIBLE);

                                        mNavBar.titleTv.setText(agencyInfo.getName());
                                    }
                                } else {
                                    // Failures only show a toast; the pager and indicator are left
                                    // as they were.
                                    ToastHelper.showToast(AgencyActivity.this, resp.getReturnMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                ToastHelper.showToast(AgencyActivity.this, "Network error!");
                            }
                        })
        );
    }


    @Override
    public void clickTryAgain() {
        // Repeats the whole load, and the new subscription is added alongside the earlier one.
        loadAgency();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Agency");
    }
}
