/*
 * Shows the moments of the user passed in the launching intent as a list, with a loading view that
 * covers the list until data arrives. onCreate reads the user, wires the list, loading view and
 * back button, then calls loadMoments. loadMoments queries the service on a background thread and
 * handles the reply on the main thread, appending to mMomentInfos. The adapter shows that same
 * list, and onItemClick indexes it to open a detail screen. If a load fails, the loading view's
 * retry action calls loadMoments again.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvonor.adapter.MomentsAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Moment 列表页面.
 */
public class MomentsActivity extends BaseActivity implements
		LoadingView.LoadingViewListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private NavigationBar mNavBar;
	private LoadingView mLoadingView;
	private UserInfo mUserInfo;
	private MomentsAdapter mAdapter;
	/**
	 * Backs both the adapter and item clicks; loadMoments only appends to it and never clears it.
	 */
	private List<MomentInfo> mMomentInfos = new ArrayList<MomentInfo>();

	@Override
	protected int getLayoutResId() {
		return R.layout.ty_user_moments_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user must be present, since loadMoments calls getId on it and onItemClick forwards
		// it under the same key.
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("intent_extra_userinfo");
		mListView = (ListView) findViewById(R.id.moments_list_lv);
		mListView.setOnItemClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.moments_list_ldv);
		mLoadingView.setLoadingViewListener(this);
		mNavBar = (NavigationBar) findViewById(R.id.moments_nav_bar);
		mNavBar.titleTv.setText(getString(R.string.userinfo_moments));
		mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadMoments();
	}

	private void loadMoments() {
		// The request runs on the IO scheduler and its callbacks on the main thread, so they can
		// touch views; the subscription is added to compositeSubscription.
		compositeSubscription.add(HttpApi.getInstance().getService().queryMoment(2, 0, 40, mUserInfo.getId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueryResp<List<MomentInfo>>>() {
					@Override
					public void call(QueryResp<List<MomentInfo>> resp) {
						if (resp.isSucc()) {
							mMomentInfos.addAll(resp.getRecord());
							// An empty record list shows the no-data view instead of the list;
							// each non-empty success builds a new adapter over the shared list.
							if (mMomentInfos.size() > 0) {
								mLoadingView.setVisibility(View.GONE);
								mAdapter = new MomentsAdapter(MomentsActivity.this,
										mMomentInfos);
								mListView.setAdapter(mAdapter);
							} else {
								mLoadingView.showNotDataView();
							}
						} else {
							// A reply marked unsuccessful and a thrown error both end in the error
							// view, whose retry leads to clickTryAgain.
							mLoadingView.showErrorView();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						mLoadingView.showErrorView();
					}
				}));
	}

	@Override
	public void clickTryAgain() {
		loadMoments();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The position indexes mMomentInfos directly, the same list the adapter was built from, so
		// both stay in the same order.
		Intent it = new Intent(MomentsActivity.this, MomentDetailActivity.class);
		it.putExtra("intent_extra_userinfo", mUserInfo);
		it.putExtra(MomentDetailActivity.MOMENTINFO_KEY, mMomentInfos.get(position));
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen name on every resume, not only on first creation.
		GAUtil.sendScreen(getApplication(),"Moments");
	}
}
