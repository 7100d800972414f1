/*
 * Grid of gifts, four per row, with single-selection highlighting. Item clicks are not handled
 * here but forwarded to the GiftViewListener; the public select method moves the highlight from
 * the adapter's remembered view to the given one.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.GiftAdapter;
import com.renvonor.model.entity.GiftInfo;
import com.synolia.R;

import java.util.List;

public class GiftView extends FrameLayout implements AdapterView.OnItemClickListener {

    private List<GiftInfo> mGiftInfos;
    private GridView mGridView;
    private GiftAdapter mAdapter;
    private GiftViewListener mGiftViewListener;

    public GiftView(Context context, List<GiftInfo> datas, GiftViewListener listener) {
        super(context);

        mGiftViewListener = listener;
        mGiftInfos = datas;
        mGridView = new GridView(context);
        mGridView.setNumColumns(4);
        mGridView.setSelector(R.drawable.me_table_bg_selector);

        mGridView.setOnItemClickListener(this);
        // Image loading pauses while the grid scrolls or flings, sparing decode work during fast
        // scrolling.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mAdapter = new GiftAdapter(context, mGiftInfos);
        mGridView.setAdapter(mAdapter);

        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the clicked cell view is passed on; position and id are dropped.
        mGiftViewListener.select(view);
    }

    public void select(View select) {
        View selected = mAdapter.getSelectedView();
        // Selecting the already highlighted view does nothing; otherwise the old one, if any, is
        // cleared before the new one is highlighted and remembered.
        if (select != selected) {
            if (selected != null) {
                mAdapter.setBackground(selected, false);
            }
            mAdapter.setBackground(select, true);
            mAdapter.setSelectedView(select);
        }
    }

    public interface GiftViewListener {
        void select(View select);
    }
}
