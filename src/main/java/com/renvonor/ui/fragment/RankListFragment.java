/*
 * Shows rankings on three pages (daily, weekly and monthly) under a tab indicator, with a title
 * that opens a dialog for choosing the rank type. The content view and its pages are built once
 * and kept in mContentView; later onCreateView calls detach that same view and return it. Picking
 * a type in the dialog updates the title and passes the matching type code to every RankListView,
 * so all three periods switch together. The page-change callbacks do nothing.
 */
package com.renvonor.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.view.RankListView;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View mContentView;
    private TabPageIndicator mTabIndicator;

    private ViewPager mViewPager;

    /**
     * Pages shown by the pager; each one is a RankListView, which the dialog handler relies on
     * when it casts them.
     */
    private List<View> mListViews = new ArrayList<View>();
    private List<String> titles = new ArrayList<String>();
    /**
     * Rank type codes for RankListView, matched by index with typeNames and the dialog items;
     * choosing item 1 sends code 2.
     */
    private int[] types = {3, 2, 1};
    /**
     * Index into types and typeNames for the current choice; it starts at the first entry.
     */
    private int selectIndex = 0;
    private AlertDialog mSelectTypeDialog;
    private String[] typeNames;
    private TextView titleTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds everything only on the first call; the view is kept in a field, so its pages and
        // their state outlast later onCreateView calls.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ty_main_ranklist, null);
            typeNames = new String[] {getResources().getString(R.string.rank_pop),getResources().getString(R.string.rank_star),getResources().getString(R.string.rank_spender)};
            mTabIndicator = (TabPageIndicator) mContentView.
                    findViewById(R.id.ranklist_tab_indicator);
            mTabIndicator.setOnPageChangeListener(this);
            mViewPager = (ViewPager) mContentView.findViewById(R.id.ranklist_vp);
            titleTv = (TextView) mContentView.findViewById(R.id.ranklist_title_tv);
            mContentView.findViewById(R.id.ranklist_title_layout).setOnClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(typeNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Choosing the type already shown returns early, so setRankType is not called
                    // again with the same code.
                    if(selectIndex==which){
                        return;
                    }
                    selectIndex = which;
                    titleTv.setText(typeNames[which]);

                    for (View v : mListViews) {
                        RankListView rv = (RankListView) v;
                        rv.setRankType(types[selectIndex]);
                    }
                }
            });
            mSelectTypeDialog = builder.create();
            titleTv.setText(typeNames[selectIndex]);
            mListViews.clear();
            // The third argument, 1, 2 or 3, matches by position the daily, weekly and monthly
            // titles added below.
            mListViews.add(new RankListView(getActivity(), types[selectIndex], 1));
            mListViews.add(new RankListView(getActivity(), types[selectIndex], 2));
            mListViews.add(new RankListView(getActivity(), types[selectIndex], 3));

            // Titles are added only on the first build; titles is a field, so adding them on every
            // call would duplicate the tabs.
            titles.add(getResources().getString(R.string.rank_daily));
            titles.add(getResources().getString(R.string.rank_weekly));
            titles.add(getResources().getString(R.string.rank_monthy));

            mViewPager.setAdapter(new ViewPagerAdapter(mListViews, titles));
            mTabIndicator.setViewPager(mViewPager);
            mTabIndicator.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);

        } else {
            // The kept view may still hang on the previous container. A view can have only one
            // parent, so it is removed first and the framework can attach it again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }

        return mContentView;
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
        // Only the title layout registers this listener, so any click here opens the type dialog.
        mSelectTypeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        GAUtil.sendScreen(getActivity().getApplication(),"Rankings");
    }
}
