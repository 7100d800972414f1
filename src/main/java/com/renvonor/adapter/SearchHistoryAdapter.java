/*
 * Lists saved search keys, each with a delete button that removes the entry from the database and
 * from the in-memory list. getView reuses a holder stored on the row under tag key 1, and stores
 * the row position on the delete button under tag key 10. The click listener reads that tag,
 * deletes the matching SearchInfo through DBManager, removes it from the list, and calls
 * notifyDataSetChanged so the rows re-bind with shifted positions.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvonor.common.db.DBManager;
import com.renvonor.model.entity.SearchInfo;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<SearchInfo> searchInfos;



    public SearchHistoryAdapter(Context ctx,List<SearchInfo> searchInfos){
        inflater = LayoutInflater.from(ctx);
        this.searchInfos = searchInfos;
    }
    public int getCount(){
        // Reads the shared list directly, so after a delete the count is one lower on the next
        // refresh.
        return searchInfos.size();
    }
    public Object getItem(int position){
        return position;
    }
    public long getItemId(int position){
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_user_search_item, null);
            holder.keyTv = (TextView)convertView.findViewById(R.id.search_item_key);
            holder.deleIbtn = (ImageButton)convertView.findViewById(R.id.search_item_dele_btn);
            TagHelper.setTag(convertView,1,holder);
        }else{
            holder = (ViewHolder)TagHelper.getTag(convertView,1);
        }
        holder.keyTv.setText(searchInfos.get(position).getSearchKey());

        // Re-tagged on every bind, because a recycled button may still carry the position of the
        // row it last showed.
        TagHelper.setTag(holder.deleIbtn, 10, position);
        holder.deleIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)TagHelper.getTag(v,10);
                // The database entry is deleted before the list entry is removed, because the
                // SearchInfo to delete is fetched from the list at pos.
                DBManager.getInstance().searchDbHelper.delete(searchInfos.get(pos));
                searchInfos.remove(pos);
                // Refreshes all rows so that entries after the removed one are re-tagged with
                // their new, one-lower positions.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView keyTv;
        ImageButton deleIbtn;

    }
}
