/*
 * Lists the shows for one day, passed as a string in the DAY_KEY extra, and enters a show's room
 * when its row is tapped. onCreate works out whether that day is today, builds the navigation bar,
 * wires the list and loading view, then calls loadShowInfo. The reply fills showInfos and a new
 * ShowAdapter, and the loading view then shows a no-data, error or hidden state. Its try-again
 * callback repeats the same request.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvonor.adapter.ShowAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.ShowInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.DateUtil;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShowTimeListActivity extends BaseActivity implements LoadingView.LoadingViewListener, AdapterView.OnItemClickListener {

    public static final String DAY_KEY = "day";

    /**
     * Day string from the intent. It is sent unchanged to queryShow and compared with
     * DateUtil.getDay of the current time.
     */
    private String day;

    private boolean isToDay;

    private ListView mListView;
    private ShowAdapter mAdapter;

    private LoadingView mLoadingView;

    private List<ShowInfo> showInfos;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_room_show_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        day = getIntent().getStringExtra(DAY_KEY);
        // The extra must be present, because a null day throws here. Any day other than today gets
        // the tomorrow title and is passed to the adapter as not today.
        if (day.equals(DateUtil.getDay(System.currentTimeMillis()))) {
            //今天
            isToDay = true;
        } else {
            isToDay = false;
        }
        NavigationBar mNavBar = (NavigationBar) findViewById(R.id.show_nav_bar);
        mNavBar.titleTv.setText(isToDay ? getString(R.string.day_today) : getString(R.string.day_tomorrow));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);

        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTimeListActivity.this.finish();
            }
        });

        mListView = (ListView) findViewById(R.id.show_list_lv);
        mListView.setOnItemClickListener(this);

        mLoadingView = (LoadingView) findViewById(R.id.show_list_ldv);
        mLoadingView.setLoadingViewListener(this);

        loadShowInfo();
    }

    private void loadShowInfo() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryShow(day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<QueryResp<List<ShowInfo>>>() {
                    @Override
                    public void call(QueryResp<List<ShowInfo>> resp) {
                        if (resp.isSucc()) {
                            showInfos = resp.getRecord();
                            // A new adapter is set even when the record is null or empty, so every
                            // successful load, including a retry, replaces the list.
                            mAdapter = new ShowAdapter(ShowTimeListActivity.this, showInfos, isToDay);
                            mListView.setAdapter(mAdapter);

                            if (showInfos == null || showInfos.isEmpty()) {
                                mLoadingView.showNotDataView();
                            } else {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        } else {
                            // A server-side failure shows its return message, while a thrown error
                            // shows a fixed network message. Both leave the error view up for a
                            // retry.
                            ToastHelper.showToast(ShowTimeListActivity.this, resp.getReturnMsg());
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(ShowTimeListActivity.this, "Network error!");
                        mLoadingView.showErrorView();
                    }
                }));
    }

    @Override
    public void clickTryAgain() {
        loadShowInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into showInfos, the list the adapter was built from. The
        // room id is converted to an Integer before entering the room.
        Room.enter(this, Integer.valueOf(showInfos.get(position).getRoomid()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported under the name Airtime each time it resumes.
        GAUtil.sendScreen(getApplication(), "Airtime");
    }
}
