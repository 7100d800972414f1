/*
 * Shows a swipeable preview of the image URIs passed in the launching intent, with a header bar
 * holding a back button and a position counter. onCreate reads the URI list, hooks the pager's
 * single-tap and page-change listeners, then sets the adapter and the starting "1/N" count. A
 * single tap on an image toggles the header bar with a 300 ms fade.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.widget.AlbumViewPager;
import com.renvonor.ui.widget.MatrixImageView;
import com.synolia.R;

import java.util.ArrayList;

/**
 * 图片列表预览
 */
public class AlbumActivity extends BaseActivity implements MatrixImageView.OnSingleTapListener {
    /**
     * 图片地址列表
     */
    private ArrayList<String> imageUris;
    /**
     * Pager whose nested ViewPagerAdapter builds the image pages from imageUris and which reports
     * single taps back to this activity.
     */
    AlbumViewPager previewPager;
    /**
     * 顶部菜单栏
     */
    LinearLayout previewBar;
    /**
     * 返回按钮
     */
    ImageView previewBack;
    /**
     * 张数
     */
    TextView previewCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_album_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same list feeds both the pager adapter and the starting counter text below.
        imageUris = getIntent().getStringArrayListExtra("intent_extra_image_uris");

        previewPager = (AlbumViewPager) findViewById(R.id.album_view_pager);
        previewPager.setOnSingleTapListener(this);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (previewPager.getAdapter() != null) {
                    // The counter is one-based: selecting position 2 with 5 images shows "3/5".
                    previewCount.setText((position + 1) + "/" + previewPager.getAdapter().getCount());
                } else {
                    previewCount.setText("0/0");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previewBar = (LinearLayout) findViewById(R.id.album_view_header_bar);
        previewBack = (ImageView) findViewById(R.id.album_view_head_back);
        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewCount = (TextView) findViewById(R.id.album_view_head_count);

        previewPager.setAdapter(previewPager.new ViewPagerAdapter(this, imageUris));
        // Seeds the counter for the first page; later values come from onPageSelected, e.g. 4 URIs
        // give "1/4" here.
        previewCount.setText("1/" + imageUris.size());

    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Album");
    }

    @Override
    public void onSingleTap() {
        if (previewBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation aa = new AlphaAnimation(1, 0);// 1变为0的透明度
            aa.setDuration(300);// 300ms内 由不透明变为透明
            previewBar.startAnimation(aa);
            // The bar's visibility, not the animation, decides the next toggle, so a tap during a
            // fade flips the bar again at once.
            previewBar.setVisibility(View.GONE);
        } else {
            // Made visible before the fade-in starts so the animation has a shown view to draw.
            previewBar.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0, 1);// 0变为1的透明度
            aa.setDuration(300);// 300ms内 由透明变为不透明
            previewBar.startAnimation(aa);

        }
    }
}
