/*
 * List adapter with two fixed rows, top-up and feedback, taken from string resources. The top-up
 * row shows the logged-in user's balance in parentheses, and the other row, or a logged-out state,
 * shows nothing beside the name. getView inflates a fresh row on every call instead of reusing the
 * convert view.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvonor.util.SPUtil;
import com.synolia.R;

public class BoxAdapter extends BaseAdapter{
    private Context context;
    private String[] items;
    public BoxAdapter(Context context){
        this.context = context;
        items = new String[]{context.getString(R.string.top_up),context.getString(R.string.more_setting_feedback)};
    }

    @Override
    public int getCount() {
        return items.length ;
    }

    @Override
    public Object getItem(int i) {
        return i ;
    }

    @Override
    public long getItemId(int i) {
        return i ;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ty_room_box_item,null);
        TextView boxName = (TextView) rootView.findViewById(R.id.box_name);
        TextView boxMoney = (TextView) rootView.findViewById(R.id.box_money);
        boxName.setText(items[i]);
        // Index 0 is top-up, following the order set in the constructor; the balance appears only
        // when login info exists.
        if (i==0&&SPUtil.getUserLoginInfo(context)!=null){
            boxMoney.setText("("+SPUtil.getUserLoginInfo(context).getMoney()+")");
        }else{
            // Cleared explicitly so the feedback row and the logged-out case show no amount.
            boxMoney.setText("");
        }
        return rootView;
    }
}
