/*
 * Lets a list adapter reuse rows. get either inflates a new row, which stores its holder in the
 * row's plain tag, or takes that holder back out of a recycled row. The setters reach views by id
 * through getView, which caches each lookup, so findViewById runs once per id per row.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.util.ImageUtil;

/**
 * Row holder for CommonAdapter: inflates a row once, keeps itself in the row's plain tag (TagHelper
 * uses a keyed tag) and caches the views looked up by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating with attach set to false applies the parent's layout params but leaves adding
        // the row to the adapter.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The cast needs the recycled row's plain tag to be the holder this class stored; any
        // other tag throws ClassCastException.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        // The cache is per holder and lives as long as the row, so each id is searched once per
        // row.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    public void setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageByUrl(int viewId, String url) {
        // Loads through ImageUtil's shared loader and options, which cache in memory and on disk.
        ImageUtil.loadImageByUrl((ImageView) getView(viewId), url);
    }
}
