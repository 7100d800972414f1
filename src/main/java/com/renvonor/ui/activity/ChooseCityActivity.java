/*
 * Lets the user pick an area from a server-provided list of groups and saves it to the profile.
 * onCreate sets up the bar, the loading view and the expandable list, then loadCitys fetches the
 * groups. Success fills cityGroups and the list, and failure shows the loading view's error state,
 * whose retry reaches clickTryAgain and fetches again. Tapping a child sends its id through
 * changeUserInfo, and on success the activity returns the child's name under AREA_KEY with
 * RESULT_OK and finishes. Both requests run on the io scheduler and report back on the main
 * thread.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.renvonor.adapter.ChooseCityAdapter;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.CityGroup;
import com.renvonor.model.entity.CityInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChooseCityActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    /**
     * Intent extra key under which the chosen area's name is returned to the caller.
     */
    public static final String AREA_KEY = "area";
    private LoadingView mLoadingView;
    private ProgressDialog mProgressDialog;
    private ExpandableListView mEplistview;

    /**
     * Filled only by a successful loadCitys. Child clicks index into it with the positions the
     * list view reports, so it must match what the adapter was given.
     */
    private List<CityGroup> cityGroups = new ArrayList<CityGroup>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_choose_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        NavigationBar mbar = (NavigationBar) findViewById(R.id.choose_city_nbar);
        mbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mbar.titleTv.setText(getString(R.string.common_area));
        mbar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingView)findViewById(R.id.choose_city_ldv);
        mLoadingView.setLoadingViewListener(this);
        mEplistview = (ExpandableListView)findViewById(R.id.choose_city_elv);
        mEplistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String area = cityGroups.get(groupPosition).getChild().get(childPosition).getName();
                // The name and the id come from the same child; the id is turned into a String by
                // concatenation with "" because updateArea takes it as text.
                updateArea(area, ""+cityGroups.get(groupPosition).getChild().get(childPosition).getId());

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        loadCitys();
    }

    private void loadCitys(){

        compositeSubscription.add(HttpApi.getInstance().getService()
                .queryArea()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<CityGroup>>>() {
                    @Override
                    public void call(QueryResp<List<CityGroup>> resp) {
                        if(resp.isSucc()){
                            // Groups are appended, not replaced, and the adapter is given this
                            // same list object.
                            cityGroups.addAll(resp.getRecord());
                            mEplistview.setAdapter(new ChooseCityAdapter(ChooseCityActivity.this, cityGroups));

                            // A successful but empty reply shows the no-data view instead of
                            // hiding the loading view, so the user never sees a blank list.
                            if(cityGroups.size()>0)
                                mLoadingView.setVisibility(View.GONE);
                            else
                                mLoadingView.showNotDataView();
                        }else{
                            // Failed loads leave cityGroups untouched, so a later retry starts
                            // from what earlier successes added.
                            mLoadingView.showErrorView();
                            ToastHelper.showToast(ChooseCityActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mLoadingView.showErrorView();
                        ToastHelper.showToast(ChooseCityActivity.this, "Network error!");
                    }
                }));
    }

    private void updateArea(final String area, String areaId){

        // Non-cancelable, so the user can't back out of the dialog while the update is in flight;
        // both callbacks dismiss it.
        mProgressDialog.setMessage("Update area...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Only the first argument carries a value here; ChooseSexActivity and EditEmailActivity
        // fill other positions of the same call.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .changeUserInfo(areaId, null, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.dismiss();
                        if (resp.isSucc()) {

                            // The name, not the id, is what goes back to the caller.
                            Intent data = new Intent();
                            data.putExtra(AREA_KEY, area);
                            setResult(Activity.RESULT_OK, data);

                            finish();
                        }else{
                            ToastHelper.showToast(ChooseCityActivity.this, resp.getReturnMsg());
                            // On an expired session the login screen is opened on top, and this
                            // activity stays open under it.
                            if(resp.isSessionExpired()){
                                startActivity(new Intent(ChooseCityActivity.this, LoginActivity.class));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.dismiss();
                        ToastHelper.showToast(ChooseCityActivity.this, "Network error!");
                    }
                }));
    }

    /**
     * LoadingViewListener callback; it reloads with the same request that onCreate makes.
     */
    @Override
    public void clickTryAgain() {
        loadCitys();
    }
}
