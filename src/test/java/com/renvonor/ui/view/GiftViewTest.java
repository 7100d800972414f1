package com.renvonor.ui.view;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.util.TagHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftViewTest {

    private GiftView page;
    private View chosen;

    private void layout() {
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 300);
    }

    @Test
    public void theChosenGiftStaysChosenAfterTheGridScrolls() {
        List<GiftInfo> gifts = new ArrayList<GiftInfo>();
        for (int i = 1; i <= 60; i++) gifts.add(new Gson().fromJson("{id:" + i + ",name:'g" + i + "',price:" + i + "}", GiftInfo.class));
        // the image host, as MainActivity keeps it from common/queryconfigs
        SystemConfig.setConfigs(new Gson().fromJson("{amazon_s3_address:'http://127.0.0.1:18080/',amazon_s3_bucket_name:'files'}", ConfigInfo.class));
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // the room hands the tapped cell to every page and sends the gift tagged on it (key 22)
        page = new GiftView(room, gifts, new GiftView.GiftViewListener() {
            @Override
            public void select(View select) {
                chosen = select;
                page.select(select);
            }
        });
        room.setContentView(page);
        layout();
        GridView grid = (GridView) page.getChildAt(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        for (int position = 12; position < 60; position += 12) {
            grid.setSelection(position);
            layout();
        }
        assertSame(gifts.get(1), TagHelper.getTag(chosen, 22));
    }
}
