/*
 * Provides the in-room gift panel: tabs of gift labels, each page a GiftView, plus a quantity
 * field, a balance display, a send button and a charge link. show fades the panel in and, only
 * then, fetches the gift labels once, building one page per label. Taps on a gift come back
 * through select, which records the chosen view and passes it to every page. Send checks the
 * quantity and the selection, fades the panel out and reports the gift id, count and total price
 * to the listener set with setSendGiftListener. Charge opens payment for a logged-in user and
 * login otherwise.
 */
package com.renvonor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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

public class MobileRoomGiftView extends LinearLayout implements LoadingView.LoadingViewListener, GiftView.GiftViewListener {

    private TabPageIndicator mTabIndicator;
    private ViewPager mViewPager;
    private LoadingView mLoadingView;

    private EditText mQuantityEdt;
    private TextView mPriceTv;
    private Button mSendBtn;

    /**
     * Filled once by a successful loadGifts; while it is empty, show starts a new fetch.
     */
    private List<GiftLabelInfo> mGiftLabelInfos = new ArrayList<>();

    /**
     * The gift view last passed to select; null until the user taps a gift, which blocks sending.
     */
    private View selectedView;
    private OnSendGiftListener sendListener;

    private OnClickGiftViewBackgroundListener clickListener;
    /**
     * One GiftView per label, in the same order as the tab titles.
     */
    private List<View> views = new ArrayList<>();
    /**
     * The current gift request; a non-null one that is still subscribed stops show from starting a
     * second request.
     */
    private Subscription loading;

    public MobileRoomGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.mobile_room_gift, this);
        mTabIndicator = (TabPageIndicator) findViewById(R.id.mobile_room_gift_tab_indicator);
        mViewPager = (ViewPager) findViewById(R.id.mobile_room_gift_viewpager);
        mLoadingView = (LoadingView) findViewById(R.id.mobile_room_gift_loading);
        mLoadingView.setLoadingViewListener(this);
        mPriceTv = (TextView) findViewById(R.id.mobile_room_gift_balance);
        mQuantityEdt = (EditText) findViewById(R.id.mobile_room_gift_quantity);
        mSendBtn = (Button) findViewById(R.id.mobile_room_gift_send);

        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no send listener set, the button does nothing at all, not even validation.
                if (sendListener != null) {
                    if (StringUtils.isBlank(mQuantityEdt.getText())) {
                        ToastHelper.showToast(getContext(), "Please enter the amount!");
                    } else {

                        int number;

                        try {
                            // Text that is not an integer, or that is outside int range or 1000 or
                            // more, lands in the catch. The field is cleared there.
                            number = Integer.parseInt(mQuantityEdt.getText().toString());
                            // Example: "12" passes, while "1000" is rethrown here and handled like
                            // unparsable text: a toast, a cleared field and no send.
                            if (number >= 1000) {
                                throw new NumberFormatException("" + number);
                            }
                        } catch (Exception e) {
                            Logger.e("", e);
                            ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                            mQuantityEdt.setText("");
                            return;
                        }

                        if (selectedView == null) {
                            ToastHelper.showToast(getContext(), "Please choose a gift!");
                        } else {
                            // The panel fades out before the gift is reported.
                            hidden();
                            // tag key under which the selected gift is stored
                            GiftInfo gift = (GiftInfo) TagHelper.getTag(selectedView, 22);
                            // Total price is unit price times count; for example, a price of 5 and
                            // a count of 12 reports 60.
                            sendListener.sendGift(gift.getId(), number, gift.getPrice() * number);
                        }
                    }
                }
            }
        });

        findViewById(R.id.mobile_room_gift_charge_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is only offered to a stored logged-in user; anyone else is sent to login
                // first.
                if (SPUtil.getUserLoginInfo(getContext()) != null) {
                    PaymentUtil.payment(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        findViewById(R.id.mobile_room_gift_ib).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on this view are only forwarded; what happens to the panel is up to the
                // listener.
                if (clickListener != null) {
                    clickListener.onClickGiftViewBackground(v);
                }
            }
        });
    }

    private void showGift() {
        // Builds titles and pages in label order, so the adapter pairs them by index. Each
        // GiftView gets this panel as its listener, so gift taps reach select.
        List<String> titles = new ArrayList<>();
        for (GiftLabelInfo label : mGiftLabelInfos) {
            titles.add(label.getName());
            views.add(new GiftView(getContext(), label.getGift(), MobileRoomGiftView.this));
        }

        mViewPager.setAdapter(new ViewPagerAdapter(views, titles));
        // The indicator is bound after the adapter is set, so it reads the titles of these pages.
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    public void updateMoney(int money) {
        // Only the displayed balance changes; no stored user info is updated.
        mPriceTv.setText("" + money);
    }

    /**
     * Fades in over 400 ms. Gifts are fetched only after the fade ends and only while none are
     * loaded or loading, so later shows reuse the list.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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

        // The balance is reread from stored user info on every show; with no user stored, the
        // previous text stays.
        UserInfo userInfo = SPUtil.getUserLoginInfo(getContext());
        if (userInfo != null) {
            mPriceTv.setText("" + userInfo.getMoney());
        }
    }

    public void hidden() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setFillAfter(false);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility turns GONE only when the fade ends, so the fade stays visible; with
                // fillAfter false, the alpha change is not kept after the animation.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void loadGifts() {
        // Results arrive on the main thread. They are ignored unless the context, cast to
        // Activity, is not finishing.
        loading = HttpApi.getInstance().getService().queryGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<GiftLabelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<GiftLabelInfo>> resp) {
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            if (resp.isSucc()) {
                                // Records are appended, so an empty success shows the no-data
                                // view, and a non-empty one hides the loader and builds the tabs.
                                mGiftLabelInfos.addAll(resp.getRecord());
                                if (mGiftLabelInfos.size() > 0) {
                                    mLoadingView.setVisibility(GONE);
                                    showGift();
                                } else {
                                    mLoadingView.showNotDataView();
                                }
                            } else {
                                // A failed response shows the error view, from which the user can
                                // retry, and an expired session also opens login.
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
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                            mLoadingView.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void clickTryAgain() {
        // Called by the loading view's retry action; it starts a new request without checking
        // whether one is running.
        loadGifts();
    }

    @Override
    public void select(View view) {
        // Every page gets the same chosen view, since a choice on one tab concerns all tabs.
        selectedView = view;
        for (View v : views) {
            GiftView gv = ((GiftView) v);
            gv.select(selectedView);
        }
    }

    public void setSendGiftListener(OnSendGiftListener listener) {
        sendListener = listener;
    }

    public void setOnClickGiftViewBackgroundListener(OnClickGiftViewBackgroundListener listener) {
        clickListener = listener;
    }

    public interface OnSendGiftListener {
        /**
         * totalPrice is computed by the send button as the gift's price times number.
         */
        void sendGift(int giftId, int number, int totalPrice);
    }

    /**
     * Lets the host react to taps on the panel's mobile_room_gift_ib view.
     */
    public interface OnClickGiftViewBackgroundListener {
        void onClickGiftViewBackground(View v);
    }
}
