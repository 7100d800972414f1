/*
 * Lists shows with a name, image, time text and status label, styled either for today's schedule
 * or for another day. The isToDay flag, fixed in the constructor, picks the status label's
 * background and text color once per inflated row. In getView it also decides whether a live show
 * reads "On air" or a start time. The holder lives on the row under tag key 1.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.model.entity.ShowInfo;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class ShowAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<ShowInfo> showInfos;
    private Context context;
    /**
     * Never changes after construction, which is why styling the label only at inflation stays
     * correct for recycled rows.
     */
    private boolean isToDay;

    public ShowAdapter(Context ctx,List<ShowInfo> showInfos,boolean isToDay){
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.showInfos= showInfos;
        this.isToDay = isToDay;
    }
    public int getCount(){
        // One row per show; an empty list yields no rows.
        return showInfos.size();
    }
    public Object getItem(int position){
        // Returns the position itself, not the ShowInfo at that position.
        return position;
    }
    public long getItemId(int position){
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_room_show_item,null);
            holder.dateTv = (TextView) convertView.findViewById(R.id.show_item_date_tv);
            holder.nameTv = (TextView)convertView.findViewById(R.id.show_item_name_tv);
            holder.enterStatusTv = (TextView)convertView.findViewById(R.id.show_item_status);
            holder.iconImgv = (ImageView) convertView.findViewById(R.id.show_item_imgv);


            if(isToDay){
                holder.enterStatusTv.setBackgroundResource(R.drawable.blue_bg);
                holder.enterStatusTv.setTextColor(context.getResources().getColor(R.color.ty_text_white));
            }else{
                holder.enterStatusTv.setBackgroundResource(R.drawable.gray_border_bg);
                holder.enterStatusTv.setTextColor(context.getResources().getColor(R.color.ty_text_gray));
            }

            TagHelper.setTag(convertView,1,holder);
        }else{
            holder = (ViewHolder)TagHelper.getTag(convertView,1);
        }

        ShowInfo showInfo = showInfos.get(position);
        holder.nameTv.setText(showInfo.getName());
        // The image URL comes from ImageUtil.show with the letter "A".
        ImageUtil.loadImageByUrl(holder.iconImgv, ImageUtil.show(context,showInfo.getImg(),"A"));
        // Statuses 0 and 1 show "On air" for today. Otherwise they show a 24-hour time of
        // startdate plus starttime, with the status label visible. Any other status hides the
        // label and shows the same time.
        if(showInfo.getStatus() == 0) {
            if (isToDay)
                holder.dateTv.setText("On air");
            else
                holder.dateTv.setText(DateUtil.getTime24(showInfo.getStartdate() + showInfo.getStarttime()));
            // The label is made visible on every bind, because the last branch hides it and this
            // row may be a recycled one.
            holder.enterStatusTv.setVisibility(View.VISIBLE);
        }else if(showInfo.getStatus() == 1) {
            if (isToDay)
                holder.dateTv.setText("On air");
            else
                holder.dateTv.setText(DateUtil.getTime24(showInfo.getStartdate() + showInfo.getStarttime()));
            // Same reason as above: a recycled row may arrive with the label hidden.
            holder.enterStatusTv.setVisibility(View.VISIBLE);
        }else{
            holder.enterStatusTv.setVisibility(View.GONE);
            // This is the same start-time text the non-today case above builds, from startdate
            // plus starttime through DateUtil.getTime24.
            holder.dateTv.setText(DateUtil.getTime24(showInfo.getStartdate()+showInfo.getStarttime()));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView dateTv;
        TextView nameTv;
        TextView enterStatusTv;
        ImageView iconImgv;

    }
}
