/*
 * RecyclerView adapter for agencies. A null entry in the list stands for a loading footer row:
 * getItemViewType maps null to the loading type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder either fills the agency fields or sets the progress bar to indeterminate.
 * Binding stores the row position as a tag on the clickable layout, and clickItem reads it back to
 * open AgencyActivity for that agency. datas is the caller's own list, not a copy.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.ui.activity.AgencyActivity;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class AgencyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Agencies in display order; null entries become loading rows.
     */
    List<AgencyInfo> datas;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    public AgencyListAdapter(List<AgencyInfo> agencys, Context c) {
        context = c;
        datas = agencys;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [a, b, null] gives view types 0, 0, 1, which puts a footer in the
        // third row.
        return datas.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ty_agency_list_item, parent, false);
            holder = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.common_footer_layout,
                    parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder,
                                 final int position) {
        if (mHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) mHolder;

            // Tag key 10 holds the position of this binding; clickItem reads it, and it is
            // rewritten each time the holder is bound again.
            TagHelper.setTag(holder.agencysLayout, 10, position);
            ImageUtil.loadImageByUrl(holder.agencysBgIv,
                    ImageUtil.agency(context, datas.get(position).getImg(), "A"));
            // Concatenating with an empty string turns the count into text; if the getter returns
            // an int, passing it bare to setText would look it up as a string resource id.
            holder.agencysTalentsTv.setText("" + datas.get(position).getHosts());
            holder.agencysMemberTv.setText("" + datas.get(position).getUsers());
            holder.agencysNameTv.setText(datas.get(position).getName());
        } else if (mHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) mHolder;
            // Indeterminate mode shows a spinning bar with no progress value, since the loading
            // row has no data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.footer_load_llay)
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.agencys_bg_iv)
        ImageView agencysBgIv;
        @Bind(R.id.agencys_talents_tv)
        TextView agencysTalentsTv;
        @Bind(R.id.agencys_member_tv)
        TextView agencysMemberTv;
        @Bind(R.id.agencys_name_tv)
        TextView agencysNameTv;
        @Bind(R.id.agencys_layout)
        RelativeLayout agencysLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        @OnClick(R.id.agencys_layout)
        public void clickItem(View v) {
            // Reads back the position written at bind time; datas must still hold a non-null
            // agency at that index.
            int pos = (int) TagHelper.getTag(v, 10);
            Intent it = new Intent(context, AgencyActivity.class);
            // Only the agency id is passed, under the key "intent_extra_agencyinfo", which
            // AgencyActivity has to read under the same key.
            it.putExtra("intent_extra_agencyinfo", datas.get(pos).getId());
            context.startActivity(it);
        }
    }
}
