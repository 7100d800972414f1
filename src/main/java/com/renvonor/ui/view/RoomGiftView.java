/*
 * A panel that lets a user pick a gift, a quantity and a recipient, then passes that choice to a
 * registered listener. show() fades the panel in. When the fade ends with no labels held and no
 * request pending, it queries the gift labels and builds one GiftView page per label in a tabbed
 * pager. Pages report taps through select(), which records the tapped view and passes it to every
 * page. The send button validates the quantity, reads that view's GiftInfo tag and calls sendGift
 * with the total price; hidden() fades the panel out and sets it GONE.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.model.entity.GiftLabelInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.ViewPagerAdapter;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RoomGiftView extends LinearLayout implements LoadingView.LoadingViewListener, GiftView.GiftViewListener {

    /**
     * Set through setSendGiftListener; while it is null the send button does nothing at all, with
     * no validation or toast.
     */
    private OnSendGiftListener mListener;
    private TabPageIndicator mTabIndicator;
    private ViewPager mViewPager;
    private LoadingView mLoadingView;
    private TextView mPriceTv;
    private EditText mQuantityEdt;
    private Button mToBtn;
    private Button mSendBtn;
    /**
     * Recipients offered by the chooser dialog, filled only by add(), which skips ids already
     * present so each id appears once.
     */
    private List<UserInfo> userInfos = new ArrayList<>();
    /**
     * Recipient handed to sendGift; set by add() to the latest user and by the chooser dialog, and
     * null until one of those runs.
     */
    private UserInfo toUser;
    /**
     * Gift tile last reported through select(); the send handler casts its tag 22 to GiftInfo, so
     * that tag must hold one.
     */
    private View selectedView;
    /**
     * Labels returned by the server; an empty list means nothing is loaded yet, which is what lets
     * show() start a load.
     */
    private List<GiftLabelInfo> mGiftLabelInfos = new ArrayList<>();
    /**
     * GiftView pages in label order, built by showGift and walked by select().
     */
    private List<View> views = new ArrayList<>();
    /**
     * Subscription of the latest gift query; show() checks it so a second request is not started
     * while one is pending.
     */
    private Subscription loading;

    public RoomGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ty_room_gift_layout, this);
        // Tapping give_other_layout closes the panel.
        findViewById(R.id.give_other_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
            }
        });
        mTabIndicator = (TabPageIndicator) findViewById(R.id.give_tab_indicator);
        mViewPager = (ViewPager) findViewById(R.id.give_vp);
        mLoadingView = (LoadingView) findViewById(R.id.give_ldv);
        mLoadingView.setLoadingViewListener(this);

        mPriceTv = (TextView) findViewById(R.id.gift_money_tv);
        mQuantityEdt = (EditText) findViewById(R.id.gift_quantity_edt);
        mToBtn = (Button) findViewById(R.id.gift_to_btn);
        mSendBtn = (Button) findViewById(R.id.gift_send_btn);
        mToBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nicknames are built in userInfos order so the dialog's which index maps straight
                // back to the same user; an empty list gives a dialog with no items.
                String[] items = new String[userInfos.size()];
                for (int i = 0; i < userInfos.size(); i++) {
                    items[i] = userInfos.get(i).getNickname();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toUser = userInfos.get(which);
                        mToBtn.setText(userInfos.get(which).getNickname());
                    }
                });

                builder.show();
            }
        });
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // isBlank treats empty and whitespace-only text alike, so neither reaches the
                    // parse below.
                    if (StringUtils.isBlank(mQuantityEdt.getText())) {
                        ToastHelper.showToast(getContext(), "Please enter the amount!");
                    } else {
                        // Text that is not a plain int, or is outside the int range or 1000 or
                        // more, falls into the catch. There the field is cleared and the send is
                        // abandoned.
                        int number = 0;
                        try {
                            number = Integer.parseInt(mQuantityEdt.getText().toString());
                            if (number >= 1000) {
                                throw new NumberFormatException("" + number);
                            }
                        } catch (Exception e) {
                            Logger.e("", e);
                            ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                            mQuantityEdt.setText("");
                            return;
                        }
                        // The quantity is checked before the gift, so a bad amount is reported
                        // even when no gift is chosen.
                        if (null == selectedView) {
                            ToastHelper.showToast(getContext(), "Please choose a gift!");
                        } else {
                            // The fade-out starts before the listener runs, so the panel is
                            // closing while the gift is sent.
                            hidden();
                            GiftInfo gift = (GiftInfo) TagHelper.getTag(selectedView, 22);
                            // Total price is unit price times quantity, for example price 20 and
                            // quantity 3 give 60; the send button itself is passed on as the last
                            // argument.
                            mListener.sendGift(gift.getId(), number, gift.getPrice() * number, toUser, v);
                        }
                    }
                }
            }
        });
        findViewById(R.id.gift_charge_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored login opens payment; without one the user is sent to LoginActivity
                // instead.
                if (null != SPUtil.getUserLoginInfo(getContext())) {
                    PaymentUtil.payment(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
    }

    /**
     * Titles and pages are built side by side from mGiftLabelInfos, so tab i is titled for page i;
     * the adapter is set before the indicator is attached because the indicator reads the pager's
     * adapter.
     */
    private void showGift() {
        List<String> titles = new ArrayList<>();
        for (GiftLabelInfo label : mGiftLabelInfos) {
            titles.add(label.getName());
            views.add(new GiftView(getContext(), label.getGift(), this));
        }
        mViewPager.setAdapter(new ViewPagerAdapter(views, titles));
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setVisibility(VISIBLE);
        mViewPager.setVisibility(VISIBLE);
    }

    /**
     * Shows the given balance as plain text in the price field.
     */
    public void updateMoney(int money) {
        mPriceTv.setText("" + money);
    }

    /**
     * Fades in over 400 ms with fillAfter off, so alpha returns to normal once the animation ends.
     * The balance is refreshed from stored login info right away, not after the fade, and is left
     * unchanged when no login is stored.
     */
    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation animation
                = new AlphaAnimation(0, 1);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gifts are fetched only after the fade-in ends, and only while no labels are
                // held and none is pending. Once a load succeeds with data, later shows reuse it.
                if (mGiftLabelInfos.size() == 0 && (null == loading || loading.isUnsubscribed())) {
                    mLoadingView.showLoadingView();
                    loadGifts();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        UserInfo userInfo = SPUtil.getUserLoginInfo(getContext());
        if (null != userInfo) {
            mPriceTv.setText("" + userInfo.getMoney());
        }
    }

    /**
     * Makes u the current recipient and button label even when it is already listed; membership is
     * decided by equals on getId().
     */
    public void add(UserInfo u) {
        mToBtn.setText(u.getNickname());
        toUser = u;
        boolean exist = false;
        for (UserInfo ui : userInfos) {
            if (ui.getId().equals(u.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            userInfos.add(u);
        }
    }

    /**
     * Fades out over 400 ms, and only when the fade ends is the panel set GONE.
     */
    public void hidden() {
        AlphaAnimation animation
                = new AlphaAnimation(1, 0);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * The query runs on an io thread and results are handled on the main thread.
     */
    private void loadGifts() {
        loading = HttpApi.getInstance().getService().queryGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<GiftLabelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<GiftLabelInfo>> resp) {
                        // Results are dropped once the hosting Activity is finishing; the cast
                        // requires the view's context to be an Activity.
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            if (resp.isSucc()) {
                                // Records are appended. An empty result shows the no-data view and
                                // leaves mGiftLabelInfos empty, so the next show() tries again.
                                mGiftLabelInfos.addAll(resp.getRecord());
                                if (mGiftLabelInfos.size() > 0) {
                                    mLoadingView.setVisibility(GONE);
                                    showGift();
                                } else {
                                    mLoadingView.showNotDataView();
                                }
                            } else {
                                // A failed response shows the error view, and an expired session
                                // also opens LoginActivity.
                                mLoadingView.showErrorView();
                                if (resp.isSessionExpired()) {
                                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != getContext() && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                            mLoadingView.showErrorView();
                        }
                    }
                });
    }

    /**
     * Retry from the loading view's error state calls loadGifts directly and replaces loading with
     * the new subscription.
     */
    @Override
    public void clickTryAgain() {
        loadGifts();
    }

    /**
     * Stores the tapped view and passes the same view to every page, including pages other than
     * the one that was tapped.
     */
    @Override
    public void select(View view) {
        this.selectedView = view;
        for (View v : views) {
            GiftView gv = (GiftView) v;
            gv.select(this.selectedView);
        }

    }

    public void setSendGiftListener(OnSendGiftListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives gift id, quantity, total price, the recipient (null if none was ever chosen) and
     * the send button.
     */
    public interface OnSendGiftListener {
        void sendGift(int giftId, int quantity, int totalPrice, UserInfo toUser, View view);
    }
}
