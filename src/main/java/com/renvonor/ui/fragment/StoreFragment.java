/*
 * Shows a store with two pages, VIP and Car dealer, under a tab indicator, and on the first build
 * fetches discount records for cars and VIP from the server and saves them through SPUtil. The
 * content view is built once and kept; later onCreateView calls detach it and return the same
 * view. Both discount requests run on an IO thread, and their results arrive on the main thread,
 * where they are checked against the host activity before anything is stored. The click and
 * page-change callbacks do nothing.
 */
package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.ui.view.CarView;
import com.renvonor.ui.view.VipView;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StoreFragment extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View mContentView;
    private TabPageIndicator mTabIndicator;
    private ViewPager mViewPager;

    private List<View> mListViews = new ArrayList<View>();
    /**
     * Tab titles, matched by position with the VipView and CarView pages added in onCreateView.
     */
    private final List<String> TITLE = Arrays.asList("VIP", "Car dealer");
    /**
     * Taken from the host activity's intent extra "intent_extra_vip" on every onCreateView; it is
     * false when the extra is absent.
     */
    boolean goVIP;
    private FragmentActivity mContext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is captured again on every call, including when the kept view is reused,
        // and the discount callbacks check it.
        mContext = getActivity();
        goVIP = mContext.getIntent().getBooleanExtra("intent_extra_vip", false);
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ty_main_store, null);
            mTabIndicator = (TabPageIndicator) mContentView.
                    findViewById(R.id.store_tab_indicator);
            mViewPager = (ViewPager) mContentView.
                    findViewById(R.id.store_vp);
            mListViews.clear();
            mListViews.add(new VipView(mContext));
            mListViews.add(new CarView(mContext));

            mViewPager.setAdapter(new ViewPagerAdapter(mListViews, TITLE));
            mTabIndicator.setViewPager(mViewPager);
            mTabIndicator.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            // Discounts are requested only on the first build; returning the kept view does not
            // fetch them again.
            loadDiscount();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }

        return mContentView;
    }


    private void loadDiscount() {
        // Car discount request: subscribed on the Schedulers.io thread, with results delivered on
        // the Android main thread.
        HttpApi.getInstance().getService()
                .queryDiscount("CAR")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<DiscountInfo>>() {
                    @Override
                    public void call(SimpResp<DiscountInfo> resp) {
                        // If the activity is gone or finishing when the response arrives, the
                        // response is dropped and nothing is saved.
                        if (mContext == null || mContext.isFinishing()) {
                            return;
                        }
                        // Only a successful response is stored; otherwise this callback writes
                        // nothing.
                        if (resp.isSucc()) {
                            SPUtil.saveCarDiscount(mContext, resp.getRecord());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and parsing failures are only logged; there is no retry and no
                        // change to the screen.
                        Logger.e("", throwable);
                    }
                });

        // The VIP request runs on its own, alongside the car request, and may finish in either
        // order; each one saves through its own SPUtil method.
        HttpApi.getInstance().getService()
                .queryDiscount("VIP")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<DiscountInfo>>() {
                    @Override
                    public void call(SimpResp<DiscountInfo> resp) {
                        if (mContext == null || mContext.isFinishing()) {
                            return;
                        }
                        if (resp.isSucc()) {
                            SPUtil.saveVipDiscount(mContext, resp.getRecord());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        GAUtil.sendScreen(getActivity().getApplication(),"Store");
    }


}
