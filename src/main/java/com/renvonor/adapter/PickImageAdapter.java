/*
 * Shows one cropped thumbnail per path, loaded through ImageUtil from a file URL. As the scroll
 * listener, it stops the shared ImageLoader during a fling and restarts it on any other scroll
 * state.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.UnitUtil;

import java.util.List;

/**
 * Grid of device images given by file path. As the grid's scroll listener it pauses image loading
 * while the grid flings.
 */
public class PickImageAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context context;
    private List<String> paths;

    public PickImageAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Full column width and a fixed height of UnitUtil.dip2px(context, 100); these are set
            // only on new views, since a recycled view keeps its params.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, UnitUtil.dip2px(context, 100)));
        }
        ImageUtil.loadImageByUrl(imageView, "file://" + paths.get(position));
        return imageView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch scrolling both resume, so loading restarts as soon as the fling ends or a
        // finger takes over.
        if (scrollState == SCROLL_STATE_FLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }

    /**
     * Required by OnScrollListener; position changes need no action here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
