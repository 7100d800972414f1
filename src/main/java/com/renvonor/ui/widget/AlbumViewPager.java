/*
 * A ViewPager whose inner adapter builds one MatrixImageView per URI on demand and removes it when
 * it is paged away. The pager holds a single tap listener and hands it to each page as that page
 * is created. Set the listener before pages are built, because pages made earlier keep the old
 * value.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvonor.util.ImageUtil;

import java.util.List;

/**
 * A pager of full-screen pictures; a single tap on a page goes to the listener set here.
 */
public class AlbumViewPager extends ViewPager {

    /**
     * Shared by all pages; it is read each time a page is instantiated.
     */
    private MatrixImageView.OnSingleTapListener onSingleTapListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    /**
     * One page per image URI.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private final Context context;
        private final List<String> uris;

        /**
         * The class is inner and not static so that pages can reach the pager's listener;
         * instances must be created through an AlbumViewPager.
         */
        public ViewPagerAdapter(Context context, List<String> uris) {
            this.context = context;
            this.uris = uris;
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatrixImageView page = new MatrixImageView(context);
            page.setOnSingleTapListener(onSingleTapListener);
            ImageUtil.loadImageByUrl(page, uris.get(position));
            // Added full size to the container, as PagerAdapter requires before the key is
            // returned.
            container.addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
