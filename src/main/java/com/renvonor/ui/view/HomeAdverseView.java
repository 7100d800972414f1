/*
 * Builds the home screen's top block: an ad carousel that advances on its own every four seconds
 * while resumed, plus today and tomorrow entries that open ShowTimeListActivity for the chosen
 * day. The constructor inflates the layout and wires the pager, its indicator and both entries.
 * onResume and onPause flip a flag that the Handler loop checks before it schedules the next step.
 * Each ad page keeps its position as a tag on its image, so a tap opens that ad's page in
 * WebViewActivity.
 */
package com.renvonor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.ui.activity.ShowTimeListActivity;
import com.renvonor.ui.activity.WebViewActivity;
import com.renvonor.ui.widget.ChildViewPager;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.synolia.R;

import java.util.List;

public class HomeAdverseView extends FrameLayout implements View.OnClickListener {

    private ChildViewPager mViewPager;
    private List<AdverseInfo> mAdverseInfos;
    /**
     * onResume gates the auto-advance loop and is true between onResume() and onPause().
     */
    private boolean onResume, isScrolled;

    public HomeAdverseView(Context context, List<AdverseInfo> adverseInfos) {
        super(context);
        mAdverseInfos = adverseInfos;
        addView(LayoutInflater.from(context).inflate(R.layout.ty_home_adverse, null),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.show_today).setOnClickListener(this);
        findViewById(R.id.show_tomorrow).setOnClickListener(this);

        AdverseAdapter adverseAdapter = new AdverseAdapter(context, mAdverseInfos);
        mViewPager = (ChildViewPager) findViewById(R.id.adverse_vp);
        mViewPager.setAdapter(adverseAdapter);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.adverse_cpi);
        mIndicator.setViewPager(mViewPager);

        TextView today = (TextView) findViewById(R.id.show_today_tv);
        TextView tomorrow = (TextView) findViewById(R.id.show_tomorrow_tv);
        // The today label formats the time 30 * 60 * 1000 = 1,800,000 ms (30 minutes) after now
        // through DateUtil.getTime24.
        today.setText(context.getString(R.string.day_today) + " " + DateUtil.getTime24(System.currentTimeMillis() + 30 * 60 * 1000));
        tomorrow.setText(context.getString(R.string.day_tomorrow));
    }

    public void onResume() {
        onResume = true;
        // Dropping any pending advance first stops repeated onResume calls from running two loops
        // at once, which would double the paging speed.
        handler.removeMessages(1);
        sendMsg();
    }

    public void onPause() {
        // Queued messages are not removed here, so the one already pending still advances one
        // page; sendMsg then sees the flag off and the loop ends.
        onResume = false;
    }

    /**
     * A Handler built without a Looper argument binds to the thread that constructs this view, so
     * handleMessage runs there and may touch the pager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentItem = mViewPager.getCurrentItem();
            // Wraps from the last page back to the first: with three ads the pages go 0, 1, 2, 0
            // and so on.
            if (currentItem == mAdverseInfos.size() - 1)
                currentItem = 0;
            else
                currentItem++;
            mViewPager.setCurrentItem(currentItem);
            sendMsg();
        }
    };

    private void sendMsg() {
        // Message id 1 is the only one used, which is what removeMessages(1) in onResume clears.
        if(onResume)
            handler.sendEmptyMessageDelayed(1, 4000);
    }

    @Override
    public void onClick(View view) {
        // Only the two entries registered in the constructor use this listener, and each of them
        // sets day.
        String day = null;
        switch (view.getId()) {
            case R.id.show_today:
                day = DateUtil.getDay(System.currentTimeMillis());
                break;
            case R.id.show_tomorrow:
                day = DateUtil.getTomorrow(System.currentTimeMillis());
                break;
        }
        Intent it = new Intent(getContext(), ShowTimeListActivity.class);
        it.putExtra("day", day);
        getContext().startActivity(it);
    }

    /**
     * Receives the same list as the outer mAdverseInfos, so the page count here and the wrap point
     * in the Handler agree.
     */
    public class AdverseAdapter extends PagerAdapter implements OnClickListener {
        Context mContext;
        LayoutInflater mLayoutInflater;
        private List<AdverseInfo> mAdverseInfos;
        String[] mResourcesText;

        public AdverseAdapter(Context context, List<AdverseInfo> adverseInfos) {
            mAdverseInfos = adverseInfos;
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResourcesText = mContext.getResources().getStringArray(R.array.intro_texts);
        }

        @Override
        public int getCount() {
            return mAdverseInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AdverseInfo adverseInfo = mAdverseInfos.get(position);
            // Inflated with attachToRoot false and then added by hand, so the returned view is
            // exactly the child that destroyItem removes and that isViewFromObject matches by
            // identity.
            View itemView = mLayoutInflater.inflate(R.layout.ty_home_adverse_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.adverse_item_imgv);
            ImageUtil.loadImageByUrl(imageView, ImageUtil.ad(mContext, adverseInfo.getImg(), "A"));
            container.addView(itemView);
            // Key 10 holds the page position, and onClick reads the same key back to find the ad.
            TagHelper.setTag(imageView, 10, position);
            imageView.setOnClickListener(this);
            return itemView;
        }

        @Override
        public void onClick(View view) {
            int tag = (Integer) TagHelper.getTag(view, 10);
            AdverseInfo adverseInfo = mAdverseInfos.get(tag);
            Intent it = new Intent(mContext, WebViewActivity.class);
            it.putExtra("title", adverseInfo.getAdname());
            it.putExtra("url", adverseInfo.getAdurl());
            mContext.startActivity(it);
        }
    }
}
