/*
 * List adapter that lays cars out two per row. getCount returns the number of rows, and getView
 * maps row i to cars 2i and 2i+1, hiding the right column when there is no car for it. Each buy
 * button carries its car's list index as tag key 10. The adapter itself is the click listener and
 * hands that index to CarAdapterListener. The view holder is kept on each row under tag key 1 for
 * reuse.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.model.entity.CarInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.List;

public class CarAdapter extends BaseAdapter
        implements View.OnClickListener {
    private List<CarInfo> mCarInfos;
    private LayoutInflater inflater;
    private Context context;
    private CarAdapterListener carAdapterListener;

    public CarAdapter(Context context, List<CarInfo> mCarInfos, CarAdapterListener
            carAdapterListener) {
        this.context = context;
        this.mCarInfos = mCarInfos;
        this.carAdapterListener = carAdapterListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rounds up: 5 cars give 5/2 = 2 plus 1 for the remainder, so 3 rows; 4 cars give 2 rows;
        // an empty list gives 0.
        int count = mCarInfos.size() / 2;
        if (mCarInfos.size() % 2 != 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.ty_shopping_car_item, null);
            vh.colLlays[0] = (LinearLayout) view.findViewById(R.id.car_item_col1);
            vh.colLlays[1] = (LinearLayout) view.findViewById(R.id.car_item_col2);

            vh.iconimgvs[0] = (ImageView) view.findViewById(R.id.car_item_col1_iconimgv);
            vh.iconimgvs[1] = (ImageView) view.findViewById(R.id.car_item_col2_iconimgv);

            vh.nameTvs[0] = (TextView) view.findViewById(R.id.car_item_col1_nametv);
            vh.nameTvs[1] = (TextView) view.findViewById(R.id.car_item_col2_nametv);

            vh.priceTvs[0] = (TextView) view.findViewById(R.id.car_item_col1_pricetv);
            vh.priceTvs[1] = (TextView) view.findViewById(R.id.car_item_col2_pricetv);

            vh.buybtns[0] = (Button) view.findViewById(R.id.car_item_col1_buybtn);
            vh.buybtns[1] = (Button) view.findViewById(R.id.car_item_col2_buybtn);

            // Storing the holder under tag key 1 lets a recycled row skip the findViewById
            // lookups.
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }

        // Row 2 maps to cars 4 and 5; in a 5-car list index 5 is out of range, so carInfo2 stays
        // null and the right column is hidden.
        int col1 = i * 2;
        int col2 = i * 2 + 1;
        CarInfo carInfo1 = mCarInfos.get(col1);
        CarInfo carInfo2 = null;
        if (col2 < mCarInfos.size()) {
            carInfo2 = mCarInfos.get(col2);
        }
        ImageUtil.loadImageByUrl(vh.iconimgvs[0], ImageUtil.car(context, carInfo1.getImg(), "A"));
        vh.nameTvs[0].setText(carInfo1.getName());
        // Shows the price followed by the common_unit string resource.
        vh.priceTvs[0].setText(carInfo1.getPrice() + view.getContext().getResources().getString(R
                .string.common_unit));
        // The tag holds the index in the car list, not the row index, so onClick can pass it on
        // unchanged.
        TagHelper.setTag(vh.buybtns[0], 10, col1);
        vh.buybtns[0].setOnClickListener(this);

        if (carInfo2 != null) {
            vh.colLlays[1].setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(vh.iconimgvs[1], ImageUtil.car(context, carInfo2.getImg(),
                    "A"));
            vh.nameTvs[1].setText(carInfo2.getName());
            vh.priceTvs[1].setText(carInfo2.getPrice() + view.getContext().getResources()
                    .getString(R.string.common_unit));
            TagHelper.setTag(vh.buybtns[1], 10, col2);
            vh.buybtns[1].setOnClickListener(this);
        } else {
            // A recycled row may have shown a second car before, so the column's visibility is set
            // in both branches.
            vh.colLlays[1].setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Reads the index that getView stored on the button and passes it to the listener.
        int index = (int) TagHelper.getTag(view, 10);
        carAdapterListener.clickCarItem(index);
    }

    /**
     * Each array holds two entries indexed by column: 0 is the left car and 1 is the right.
     */
    static class ViewHolder {
        LinearLayout[] colLlays = new LinearLayout[2];
        ImageView[] iconimgvs = new ImageView[2];
        TextView[] nameTvs = new TextView[2];
        TextView[] priceTvs = new TextView[2];
        Button[] buybtns = new Button[2];
    }

    /**
     * Callback for a buy-button tap; index points into the car list given to the constructor.
     */
    public interface CarAdapterListener {
        public void clickCarItem(int index);
    }
}
