/*
 * Feeds a fixed list of prebuilt views to a ViewPager. A page's view is added to the pager when
 * the page is shown and removed when it is dropped, and the view itself is the page's key object.
 * Titles come from a parallel list, so there must be at least as many titles as views.
 */
package com.renvonor.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views, kept for the adapter's life; page i is titled titles[i], which
 * the tab indicators read through getPageTitle.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so the match is identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list and is added again when the page comes
        // back.
        container.removeView((View) object);
    }
}
