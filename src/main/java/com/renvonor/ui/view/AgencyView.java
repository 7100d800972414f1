/*
 * Shows one agency's details and lets the signed-in user join or quit it. The constructor inflates
 * the layout, binds the annotated children and calls initView, which fills the static fields from
 * the AgencyInfo and fires two asynchronous member queries: one decides whether the stored user
 * already belongs (setting isMember and the button label), the other fetches the director's name
 * and avatar. The button's apply handler reads isMember to choose login, quit or join, and a
 * successful quit reruns initView to refresh everything. Network results are delivered on the main
 * thread and ignored once the hosting Activity is finishing.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.model.entity.AgencyMemberInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgencyView extends FrameLayout {
    @Bind(R.id.agency_opr_btn) Button oprBtn;
    @Bind(R.id.agency_poster) ImageView poster;
    @Bind(R.id.agency_talent_num) TextView talentNum;
    @Bind(R.id.agency_member_num) TextView memberNum;
    @Bind(R.id.agency_create_time) TextView createTime;
    @Bind(R.id.agency_notice) TextView notice;
    @Bind(R.id.agency_director) TextView director;
    @Bind(R.id.agency_director_image) ImageView directorImage;
    /**
     * Must be an Activity: the callbacks cast it to check isFinishing and to reach the Application
     * for analytics.
     */
    private Context context;
    private AgencyInfo agencyInfo;
    /**
     * Snapshot of the stored login; refreshed in initView and again at each click, and compared
     * with the director's id to decide whether to hide the button.
     */
    private UserInfo userInfo;
    /**
     * Formats the creation timestamp as year-month-day in the default locale and time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays false until the membership query reports a record, so a click before that answer takes
     * the join path.
     */
    private boolean isMember = false;

    public AgencyView(Context context, AgencyInfo info) {
        super(context);
        this.agencyInfo = info;
        this.context = context;
        View view = View.inflate(context, R.layout.ty_agency_info_tab, this);
        // inflate with this as root returns this view, so binding it fills the @Bind fields and
        // attaches apply to the button.
        ButterKnife.bind(view);
        initView();
    }

    private void initView() {
        // Concatenating with an empty string turns the counts into text, since setText with a bare
        // int would be read as a string resource id.
        talentNum.setText("" + agencyInfo.getHosts());
        memberNum.setText("" + agencyInfo.getUsers());
        notice.setText(agencyInfo.getNotice());
        // getCreatetime is read as milliseconds since the epoch, as Date(long) expects.
        createTime.setText(dateFormat.format(new Date(agencyInfo.getCreatetime())));
        ImageUtil.loadImageByUrl(poster, ImageUtil.agency(context,agencyInfo.getImg(),"A"));
        userInfo = SPUtil.getUserLoginInfo(context);
        // Without a login the button offers joining and no membership query is sent; apply later
        // redirects to the login screen.
        if (userInfo == null) {
            oprBtn.setText("JOIN");
            isMember = false;
        } else {
            // Membership query scoped to the stored user's id and this agency; the work runs on
            // the io scheduler and the callbacks on the main thread, where touching the button is
            // allowed.
            HttpApi.getInstance().getService().queryAgencyMember(2, 0, 1, userInfo.getId(), 1, null, agencyInfo.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<AgencyMemberInfo>>>() {
                @Override
                public void call(QueryResp<List<AgencyMemberInfo>> resp) {
                    // Responses can arrive after the screen closes; checking isFinishing skips
                    // updates to a dying Activity.
                    if (context != null && !((Activity) context).isFinishing()) {
                        // Any non-empty record list counts as membership; a failed, null or empty
                        // result falls back to JOIN.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            isMember = true;
                            oprBtn.setText("QUIT");
                        } else {
                            oprBtn.setText("JOIN");
                            isMember = false;
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A network failure is treated like non-membership, so the button still offers
                    // joining.
                    if (context != null && !((Activity) context).isFinishing()) {
                        oprBtn.setText("JOIN");
                        isMember = false;
                        Logger.e("", throwable);
                    }
                }
            });
        }

        // Sent whether or not anyone is logged in: this query omits the user id and passes 1 in
        // the sixth argument, and its first record is taken as the director.
        HttpApi.getInstance().getService().queryAgencyMember(2, 0, 1, null, 1, 1, agencyInfo.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<AgencyMemberInfo>>>() {
            @Override
            public void call(QueryResp<List<AgencyMemberInfo>> resp) {
                if (context != null && !((Activity) context).isFinishing()) {
                    if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                        // Only record 0 is used; if the list is empty or the call failed, the
                        // director fields are left unchanged.
                        UserInfo directorInfo = resp.getRecord().get(0).getUser();
                        director.setText(directorInfo.getNickname());
                        ImageUtil.loadImageByUrl(directorImage,ImageUtil.head(context,directorInfo.getHeadimg(),directorInfo.getId(),"A"));
                        // When the logged-in user is the director, the join/quit button is hidden;
                        // the check needs userInfo, so it is skipped for guests.
                        if (AgencyView.this.userInfo!=null&&directorInfo.getId().equals(AgencyView.this.userInfo.getId())){
                            oprBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (context != null && !((Activity) context).isFinishing()) {
                    Logger.e("", throwable);
                    ToastHelper.showToast(context, "Network error!");
                }
            }
        });
    }

    @OnClick(R.id.agency_opr_btn)
    public void apply(View v) {
        // Login is re-read at click time because the user may have signed in after initView ran.
        userInfo = SPUtil.getUserLoginInfo(context);
        if (userInfo == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (isMember) {
            // Quitting needs confirmation; Cancel just closes the dialog because its listener is
            // null.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("Are you sure you want to quit this agency?").setNegativeButton(context.getString(R.string.common_cancel), null).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Analytics events bracket the request: CLICK on confirm, then SUCCESS or
                    // FAILED depending on the response.
                    GAUtil.sendEvents(((Activity)context).getApplication(), Category.Agency_Quit, Action.CLICK);
                    HttpApi.getInstance().getService().quitAgency(agencyInfo.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp resp) {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (resp.isSucc()) {
                                    GAUtil.sendEvents(((Activity)context).getApplication(), Category.Agency_Quit, Action.SUCCESS);
                                    // A stored user whose status equals 1 gets a pending-approval
                                    // message instead of a plain success message.
                                    if (userInfo.getStatus().equals(1)) {
                                        ToastHelper.showToast(context, "Your request has been submitted successfully. Please wait for agency director to approve.");
                                    } else {
                                        ToastHelper.showToast(context, "Operation success!");
                                    }
                                    // Rerunning initView re-queries membership and the director,
                                    // so the button label reflects the new state.
                                    initView();
                                } else {
                                    GAUtil.sendEvents(((Activity)context).getApplication(), Category.Agency_Quit, Action.FAILED);
                                    ToastHelper.showToast(context, resp.getReturnMsg());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (context != null && !((Activity) context).isFinishing()) {
                                Logger.e("", throwable);
                                ToastHelper.showToast(context, "Network error!");
                            }
                        }
                    });
                }
            });
            builder.create().show();
        } else {
            // Join sends CLICK and, on success, SUCCESS; a rejected join only shows the server
            // message, with no FAILED event.
            GAUtil.sendEvents(((Activity)context).getApplication(), Category.Join_Agency, Action.CLICK);
            HttpApi.getInstance().getService().joinAgency(agencyInfo.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<String>>() {
                @Override
                public void call(SimpResp<String> stringSimpResp) {
                    if (context != null && !((Activity) context).isFinishing()) {
                        if (stringSimpResp.isSucc()) {
                            GAUtil.sendEvents(((Activity)context).getApplication(), Category.Join_Agency, Action.SUCCESS);
                            // A successful join is only a submitted request, so isMember and the
                            // label are not changed here.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("You have already submitted your request, please wait for Admin approval!").setPositiveButton(context.getString(R.string.common_close), null);
                            builder.create().show();
                        } else {
                            ToastHelper.showToast(context, stringSimpResp.getReturnMsg());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (context != null && !((Activity) context).isFinishing()) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(context, "Network error!");
                    }
                }
            });
        }
    }
}
