/*
 * Store page listing cars, with pull-to-refresh and a loading/error placeholder. The constructor
 * inflates the layout, registers itself as listener for the refresh gesture, the retry button and
 * the adapter's item clicks, then loads data at once. loadCarDatas is the single fetch path for
 * all three triggers; its main-thread callbacks replace the shared mCarInfos list and rebuild the
 * adapter. A car click needs a login and a cached car discount before opening the purchase screen,
 * and it fetches the discount first when none is stored.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvonor.adapter.CarAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.ui.activity.BuyActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CarView extends FrameLayout implements
        SwipeRefreshLayout.OnRefreshListener, LoadingView.LoadingViewListener, CarAdapter.CarAdapterListener{
    private ListView mListView;
    private LoadingView mLoadingView;
    /** 下拉刷新控件 **/
    private SwipeRefreshLayout mSwipeRefLayout;
    /** 适配器 */
    private CarAdapter mAdapter = null;
    /**
     * Shared with the adapter and read by clickCarItem, so item positions index into this same
     * list.
     */
    private List<CarInfo> mCarInfos = new ArrayList<>();
    public CarView(Context context) {
        super(context);
        View.inflate(context, R.layout.ty_main_store_car_list, this);
        mListView = (ListView) findViewById(R.id.store_car_list_lv);
        mLoadingView = (LoadingView) findViewById(R.id.car_list_ldv);
        mLoadingView.setLoadingViewListener(this);

        mSwipeRefLayout = (SwipeRefreshLayout) findViewById(R.id.store_car_list_swiperl);
        mSwipeRefLayout.setOnRefreshListener(this);

        loadCarDatas();
    }

    /**
     * queryCar is called with -1; results are observed on the main thread because every callback
     * touches views.
     */
    private void loadCarDatas() {
        HttpApi.getInstance().getService().queryCar(-1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<CarInfo>>>() {
            @Override
            public void call(QueryResp<List<CarInfo>> queryResp) {
                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                    // The refresh spinner is stopped on both success and failure, so a pull
                    // gesture does not leave it spinning.
                    mSwipeRefLayout.setRefreshing(false);
                    if (queryResp.isSucc()) {
                        // Clearing and refilling keeps the list object that the click handler
                        // reads, while a fresh adapter is built over it on each load.
                        mCarInfos.clear();
                        // A successful response must carry a record list, since addAll throws on
                        // null.
                        mCarInfos.addAll(queryResp.getRecord());
                        mAdapter = new CarAdapter(getContext(), mCarInfos, CarView.this);
                        mListView.setAdapter(mAdapter);
                        // Non-empty results hide the placeholder; zero cars switches it to the
                        // no-data view instead.
                        if (mCarInfos.size() > 0) {
                            mLoadingView.setVisibility(GONE);
                        } else {
                            mLoadingView.showNotDataView();
                        }
                    } else {
                        // A server-side failure keeps the previous list and adapter but shows the
                        // error state, whose retry calls clickTryAgain.
                        ToastHelper.showToast(getContext(), queryResp.getReturnMsg());
                        mLoadingView.showErrorView();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                    Logger.e("", throwable);
                    mSwipeRefLayout.setRefreshing(false);
                    ToastHelper.showToast(getContext(), "Network error!");
                    mLoadingView.showErrorView();
                }
            }

        });
    }
    /**
     * The pull gesture and the retry button both reload through the same method.
     */
    @Override
    public void onRefresh() {
        loadCarDatas();
    }

    @Override
    public void clickTryAgain() {
        loadCarDatas();
    }

    /**
     * The adapter is built over mCarInfos itself, so its positions index this list directly.
     */
    @Override
    public void clickCarItem(int position) {
        if (SPUtil.getUserLoginInfo(getContext()) != null) {
            Intent it = new Intent(getContext(), BuyActivity.class);
            // The whole CarInfo travels in the intent extra under carInfo, which requires it to be
            // Serializable or Parcelable.
            it.putExtra("carInfo",mCarInfos.get(position));
            // The discount is cached in preferences; only when none is stored is it fetched,
            // saved, and then the purchase screen opened.
            if (SPUtil.getCarDiscount(getContext())==null) {
                HttpApi.getInstance().getService().queryDiscount("CAR").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<DiscountInfo>>() {
                    @Override
                    public void call(SimpResp<DiscountInfo> entitySimpResp) {
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            // The purchase screen opens only after a successful discount reply has
                            // been saved.
                            if (entitySimpResp.isSucc()) {
                                SPUtil.saveCarDiscount(getContext(),entitySimpResp.getRecord());
                                getContext().startActivity(it);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is logged even when the Activity is finishing; only the toast
                        // is guarded.
                        Logger.e("", throwable);
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            ToastHelper.showToast(getContext(), "Network error!");
                        }
                    }
                });
            }else{
                getContext().startActivity(it);
            }
        } else {
            Intent it = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(it);
        }
    }
}
