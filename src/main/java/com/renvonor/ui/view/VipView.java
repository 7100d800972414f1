/*
 * Loads the VIP item list from the server and shows it in a pull-to-refresh list, with a loading
 * view that shows an error state when a load fails. Each load calls queryVIP(1) on the IO
 * scheduler and handles the reply on the main thread. The initial load, a pull-to-refresh and the
 * loading view's retry all run the same method. A tapped item opens BuyActivity once the user is
 * logged in and a VIP discount is cached, fetching the discount first if needed; otherwise it
 * opens LoginActivity.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.renvonor.adapter.VipAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.VipInfo;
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

public class VipView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, LoadingView.LoadingViewListener, VipAdapter.VipAdapterListener{

	private SwipeRefreshLayout mSwipeRefLayout;
	private LoadingView mLoadingView;
	private ListView mListView;
	
	/**
	 * Both the load and the click handler use this one list: each successful load clears and
	 * refills it, and clickVipItem indexes into it with the adapter's position.
	 */
	private List<VipInfo> mVipInfos = new ArrayList<VipInfo>();
	private VipAdapter mAdapter = null;
	
	public VipView(Context context) {
		super(context);
		
		// The layout must be inflated into this view before the findViewById calls below, which
		// look up its children.
		View.inflate(context, R.layout.ty_main_store_vip_list, this);
		
		mListView = (ListView) this.findViewById(R.id.store_vip_list_lv);
		mLoadingView = (LoadingView) this.findViewById(R.id.vip_list_ldv);
		mLoadingView.setLoadingViewListener(this);
		
		mSwipeRefLayout = (SwipeRefreshLayout) this.findViewById(R.id.store_vip_list_swiperl);
		mSwipeRefLayout.setOnRefreshListener(this);
		
		// The first request starts as soon as the view is built.
		loadVipDatas();
	}
	
	private void loadVipDatas(){
		HttpApi.getInstance().getService().queryVIP(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
    	subscribe(new Action1<QueryResp<List<VipInfo>>>() {
                public void call(QueryResp<List<VipInfo>> resp){
                	// The context is cast to Activity here, so this view must be created with an
                	// Activity context; replies that arrive after the Activity starts finishing
                	// are dropped.
                	if( (VipView.this.getContext() == null) || ((Activity)VipView.this.getContext()).isFinishing() ) return;
                	
                	// The pull-to-refresh spinner is stopped on success and on a non-success reply
                	// alike.
                	mSwipeRefLayout.setRefreshing(false);
                	
                	if( resp.isSucc() ){
                		// Clearing first keeps each refresh from appending duplicates to the
                		// earlier rows.
                		mVipInfos.clear();
                		mVipInfos.addAll(resp.getRecord());
                		
                		// Every successful load builds a new adapter over the same list, with this
                		// view as its item-click listener.
                		mAdapter = new VipAdapter(VipView.this.getContext(), mVipInfos, VipView.this);
                		mListView.setAdapter(mAdapter);
                		
                		if( mVipInfos.size() > 0 )
                			mLoadingView.setVisibility(View.GONE);
					    else
					    	mLoadingView.setVisibility(View.GONE);
                		
                		
                	}else{
                		// On a non-success reply the server's message is shown, and the loading
                		// view switches to its error state, whose retry calls clickTryAgain.
                		ToastHelper.showToast(VipView.this.getContext(), resp.getReturnMsg());
					    mLoadingView.showErrorView();
                	}
                }
            }, new Action1<Throwable>() {
                public void call(Throwable throwable){
                	if( (VipView.this.getContext() == null) || ((Activity)VipView.this.getContext()).isFinishing() ) return;
                	
                	Logger.e("", throwable);
                	mSwipeRefLayout.setRefreshing(false);
                	ToastHelper.showToast(VipView.this.getContext(), "Network error!");
				    mLoadingView.showErrorView();
                }
            });
	}

	@Override
	public void onRefresh() {
		loadVipDatas();
	}

	@Override
	public void clickTryAgain() {
		loadVipDatas();
	}

	@Override
	public void clickVipItem(int index) {

		// Without saved login info, the user is sent to LoginActivity instead of the purchase
		// screen.
		if (SPUtil.getUserLoginInfo(this.getContext())!=null){
			final Intent it = new Intent(getContext(), BuyActivity.class);
			// The index from the adapter is used directly on mVipInfos, so the list must still
			// match the rows on screen.
			it.putExtra("vipInfo", mVipInfos.get(index));
			// The discount is fetched only when none is cached; once it is saved, later clicks
			// open BuyActivity at once.
			if (SPUtil.getVipDiscount(this.getContext())==null){
				HttpApi.getInstance().getService().queryDiscount("VIP").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
						subscribe(new Action1<SimpResp<DiscountInfo>>() {
							public void call(SimpResp<DiscountInfo> resp){
								if( (VipView.this.getContext() == null) || ((Activity)VipView.this.getContext()).isFinishing() ) return;
								// BuyActivity opens only after the discount is saved; a
								// non-success reply or an error leaves the user on this view with
								// nothing shown.
								if( resp.isSucc() ){
									SPUtil.saveVipDiscount(VipView.this.getContext(), resp.getRecord());
									getContext().startActivity(it);
								}
							}
						}, new Action1<Throwable>() {
							public void call(Throwable throwable){
								Logger.e("", throwable);
							}
						});
			}else{
				getContext().startActivity(it);
			}

		}else{
			final Intent it = new Intent(getContext(), LoginActivity.class);
			getContext().startActivity(it);
		}
		
	}
	
	
}
