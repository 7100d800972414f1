/*
 * Shows the signed-in user's tasks, fetched from the server, in a list whose rows show name,
 * reward, status and a reward button. onCreate sets up the bar and an adapter over mTaskInfos,
 * then calls loadTasks, which appends the fetched tasks and refreshes the list. Tapping a
 * claimable row's button calls getReward. On success that marks the task received, and checkLogin
 * then refreshes the saved user info and hides the loading view. Every request is added to
 * compositeSubscription, and every callback runs on the main thread.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserTaskInfo;
import com.renvonor.ui.widget.CommonAdapter;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewHolder;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    @Bind(R.id.ty_me_task_lv)
    ListView mTaskLv;
    @Bind(R.id.task_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.task_list_ldv)
    LoadingView mLoadingView;

    /**
     * Backs the adapter directly, so filling it and calling notifyDataSetChanged is enough to
     * refresh rows. Its size also decides whether a failure shows the error view.
     */
    List<UserTaskInfo> mTaskInfos = new ArrayList<>();
    /**
     * Kept so that network callbacks can trigger a rebind after changing mTaskInfos.
     */
    CommonAdapter<UserTaskInfo> mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so they must be set by the time it
        // returns.
        super.onCreate(savedInstanceState);
        mNavBar.titleTv.setText("My Tasks");
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A "try again" tap on the loading view comes back through clickTryAgain.
        mLoadingView.setLoadingViewListener(this);
        mTaskLv.setAdapter(mAdapter = new CommonAdapter<UserTaskInfo>(this,mTaskInfos,R.layout
                        .ty_user_task_item) {
            @Override
            public int getCount(List<UserTaskInfo> taskInfos) {
                return taskInfos.size();
            }

            @Override
            public void getView(int position, final ViewHolder helper, List<UserTaskInfo> taskInfos) {
                // Each row's look is decided from its task alone, because a recycled row still
                // carries the previous task's colours, sizes and listener.
                final UserTaskInfo curData = taskInfos.get(position);
                helper.setText(R.id.me_task_name_tv, curData.getName());
                helper.setText(R.id.me_task_reward_tv, curData.getReward());
                // Status 1 shows "Done" in red, 2 shows "Overdue" in gray, and any other value
                // shows "Incomplete" in gray.
                if(curData.getStatus() == 1){
                    helper.setText(R.id.me_task_status_tv, "Done");
                    helper.setTextColor(R.id.me_task_status_tv, getResources().getColor(R.color.red_400));
                }else if(curData.getStatus() == 2){
                    helper.setText(R.id.me_task_status_tv, "Overdue");
                    helper.setTextColor(R.id.me_task_status_tv, getResources().getColor(R.color.ty_text_gray));
                }else{
                    helper.setText(R.id.me_task_status_tv, "Incomplete");
                    helper.setTextColor(R.id.me_task_status_tv, getResources().getColor(R.color.ty_text_gray));
                }
                final Button getRewardBtn = (Button) helper.getView(R.id.me_task_reward_get_btn);
                // The old listener is dropped first, so a recycled row that ends in the received
                // or hidden case keeps no claim handler.
                getRewardBtn.setOnClickListener(null);
                // Received is tested before status, so a done task that was already claimed shows
                // the check mark rather than the claim button. A task that is neither received nor
                // status 1 gets no button.
                if(curData.getReceive()){
                    getRewardBtn.setVisibility(View.VISIBLE);
                    helper.setBackgroundResource(R.id.me_task_reward_get_btn, 0);
                    helper.setTextColor(R.id.me_task_reward_get_btn, getResources().getColor(R.color.ty_text_gray));
                    helper.setText(R.id.me_task_reward_get_btn, "\u221A");
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRewardBtn.getLayoutParams();
                    // LayoutParams widths are in pixels, so the check-mark button is a fixed 60 px
                    // wide regardless of screen density.
                    lp.width = 60;
                    getRewardBtn.setLayoutParams(lp);
                    getRewardBtn.requestLayout();
                }else if(curData.getStatus() == 1){//to be received
                    getRewardBtn.setVisibility(View.VISIBLE);
                    // A reused row may have the received look, so the theme's button background
                    // and the layout's wrap_content width are set back.
                    helper.setBackgroundResource(R.id.me_task_reward_get_btn, R.drawable.abc_btn_default_mtrl_shape);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRewardBtn.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    getRewardBtn.setLayoutParams(lp);
                    helper.setTextColor(R.id.me_task_reward_get_btn, getResources().getColor(R.color.red_400));
                    helper.setText(R.id.me_task_reward_get_btn, "Click Here");
                    // The task is stored on the button under key 23, and the click handler reads
                    // it back from there.
                    TagHelper.setTag(getRewardBtn, 23, curData);
                    getRewardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GAUtil.sendEvents(getApplication(), Category.Reward, Action.CLICK);
                            UserTaskInfo task = (UserTaskInfo)TagHelper.getTag(v, 23);
                            Logger.d("Get reward, task id: " + task.getId());
                            // The loading view covers the list while the claim runs. The failure
                            // branches below hide it, and on success checkLogin's callbacks hide
                            // it.
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showLoadingView();
                            compositeSubscription.add(HttpApi.getInstance().getService().getReward(task.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<BaseResp>() {
                                        @Override
                                        public void call(BaseResp baseResp) {
                                            if (baseResp.isSucc()) {
                                                // Recorded on the task, so a rebound row stays
                                                // claimed.
                                                task.setReceive(true);
                                                // Gives this row the same look as an already
                                                // received reward, changing its views directly;
                                                // the rebind below puts right a row that was
                                                // reused for another task meanwhile.
                                                getRewardBtn.setVisibility(View.VISIBLE);
                                                helper.setBackgroundResource(R.id.me_task_reward_get_btn, 0);
                                                helper.setTextColor(R.id.me_task_reward_get_btn, getResources().getColor(R.color
                                                        .ty_text_gray));
                                                helper.setText(R.id.me_task_reward_get_btn, "\u221A");
                                                GAUtil.sendEvents(getApplication(), Category.Reward, Action.SUCCESS);
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRewardBtn.getLayoutParams();
                                                lp.width = 60;
                                                getRewardBtn.setLayoutParams(lp);
                                                getRewardBtn.requestLayout();
                                                // Rebinds every visible row from mTaskInfos, which
                                                // now records the claim.
                                                mAdapter.notifyDataSetChanged();
                                                // The loading view stays up and the success toast
                                                // waits until this follow-up request finishes.
                                                checkLogin();
                                            } else {
                                                // On a refused claim the task stays unreceived, so
                                                // the button keeps offering the claim.
                                                mLoadingView.setVisibility(View.GONE);
                                                ToastHelper.showToast(TaskActivity.this, baseResp.getReturnMsg());
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            Logger.e("", throwable);
                                            mLoadingView.setVisibility(View.GONE);
                                            ToastHelper.showToast(TaskActivity.this, "Network error!");
                                        }
                                    }));


                        }
                    });
                }else{
                    getRewardBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onClick(int position, View v, List<UserTaskInfo> items) {

            }
        });
        mLoadingView.showLoadingView();
        loadTasks();
    }

    /**
     * Runs only after a successful claim. Both callbacks hide the loading view and report success,
     * because the reward has already been granted either way. Only a successful response replaces
     * the saved user info with the returned one.
     */
    private void checkLogin(){
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SimpResp<LoginResult>>() {
                @Override
                public void call(SimpResp<LoginResult> loginResultSimpResp) {
                    mLoadingView.setVisibility(View.GONE);
                    ToastHelper.showToast(TaskActivity.this, "Get reward success!");
                    if(loginResultSimpResp.isSucc()){
                        SPUtil.saveUserLoginInfo(TaskActivity.this, loginResultSimpResp.getRecord().getUserInfo());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.e("", throwable);
                    mLoadingView.setVisibility(View.GONE);
                    ToastHelper.showToast(TaskActivity.this, "Get reward success!");
                }
            }));
    }

    /**
     * Called from onCreate and again from clickTryAgain. Returned tasks are appended to mTaskInfos
     * and the list is refreshed.
     */
    private void loadTasks() {
        compositeSubscription.add(HttpApi.getInstance().getService()
                .queryTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserTaskInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserTaskInfo>> listQueryResult) {
                        if (listQueryResult.isSucc()) {
                            mTaskInfos.addAll(listQueryResult.getRecord());
                            mAdapter.notifyDataSetChanged();
                            // For example, a successful response with zero records leaves the list
                            // empty, so the loading view stays visible and switches to its no-data
                            // state.
                            if(mTaskInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            }else{
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            }
                        } else {
                            ToastHelper.showToast(TaskActivity.this, listQueryResult.getReturnMsg());
                            // The error view appears only when nothing is listed yet, so a failure
                            // after tasks were shown just shows the toast.
                            if (mTaskInfos.size() == 0) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(TaskActivity.this, "Network error!");
                        if (mTaskInfos.size() == 0) {
                            mLoadingView.showErrorView();
                        }
                    }
                }));
    }

    @Override
    public void clickTryAgain() {
        // Repeats the same request; its results are added to whatever mTaskInfos already holds.
        loadTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the "Tasks" screen on every resume, including returns from other screens.
        GAUtil.sendScreen(getApplication(), "Tasks");
    }
}
