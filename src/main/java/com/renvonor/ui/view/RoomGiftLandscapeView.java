/*
 * Slide-in panel for picking and sending gifts in landscape mode, with tabbed gift pages, a
 * quantity field, a balance label and a charge entry. show fades the panel in and, while no gifts
 * are loaded, fetches gift labels. loadGifts turns these into one GiftView page per label through
 * showGift. Gift pages report taps back through select, which records the chosen view and hands it
 * to every page. The send button checks the listener, the quantity and the selection, hides the
 * panel, and passes gift id, quantity and total price to OnSendGiftListener. clickTryAgain repeats
 * the fetch after an error.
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

public class RoomGiftLandscapeView extends LinearLayout implements LoadingView.LoadingViewListener, GiftView.GiftViewListener {

    private List<GiftLabelInfo> mGiftLabelInfos = new ArrayList<>();
    private TabPageIndicator mTabIndicator;
    private ViewPager mViewPager;
    private LoadingView mLoadingView;
    private EditText mQuantityEdt;
    private TextView mPriceTv;
    private Button mSendBtn;
    /**
     * Receives the chosen gift; while it is null the send button does nothing.
     */
    private OnSendGiftListener mListener;
    /**
     * One GiftView page per label, in label order; select walks this list.
     */
    private List<View> views = new ArrayList<>();
    /**
     * The last gift view reported through select. Sending stops with a toast while this is null.
     */
    private View selectedView;
    /**
     * The most recent gift request. show checks it so a fetch is not started while one is still
     * running.
     */
    private Subscription loading;

    public RoomGiftLandscapeView(Context context, AttributeSet attr) {
        super(context, attr);

        inflate(context, R.layout.ty_room_gift_landscape_layout, this);

        mTabIndicator = (TabPageIndicator) findViewById(R.id.gift_tab_indicator);
        mViewPager = (ViewPager) findViewById(R.id.gift_viewpager);

        mLoadingView = (LoadingView) findViewById(R.id.gift_loading);
        mLoadingView.setLoadingViewListener(this);

        mPriceTv = (TextView) findViewById(R.id.gift_balance);
        mQuantityEdt = (EditText) findViewById(R.id.gift_quantity);

        mSendBtn = (Button) findViewById(R.id.gift_send);
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener == null) {
                    return;
                }
                int quantity;
                if (StringUtils.isBlank(mQuantityEdt.getText())) {
                    ToastHelper.showToast(getContext(), "Please enter the amount!");
                    return;
                }
                // parseInt throws for non-numeric text or values outside the int range, and 1000
                // or more is refused the same way. The field is then cleared.
                try {
                    quantity = Integer.parseInt(mQuantityEdt.getText().toString());
                    // Only values of 1000 or more are refused here; zero and negative numbers get
                    // past this check.
                    if (quantity >= 1000) {
                        throw new NumberFormatException("" + quantity);
                    }
                } catch (Exception ex) {
                    Logger.e("", ex);
                    ToastHelper.showToast(getContext(), "Amount must be an integer less than 1000!");
                    mQuantityEdt.setText("");
                    return;
                }
                if (selectedView == null) {
                    ToastHelper.showToast(getContext(), "Please choose a gift!");
                    return;
                }
                // The panel fades out before the listener is called. The total is unit price times
                // quantity, e.g. a price of 50 and a quantity of 3 give 150.
                hidden();
                // The GiftInfo is read from a tag on the selected view.
                GiftInfo gift = (GiftInfo) TagHelper.getTag(selectedView, 22);
                mListener.sendGift(gift.getId(), quantity, gift.getPrice() * quantity);
            }
        });


        findViewById(R.id.gift_charge_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored login decides between opening payment and sending the user to log in.
                if (SPUtil.getUserLoginInfo(getContext()) != null) {
                    PaymentUtil.payment(getContext());
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }

            }
        });
    }

    /**
     * Builds one tab title and one GiftView per label in the same order, so tab i names page i.
     * The indicator is bound only after the adapter is set.
     */
    private void showGift() {
        List<String> titles = new ArrayList<>();

        for (GiftLabelInfo labelInfo : mGiftLabelInfos) {
            titles.add(labelInfo.getName());
            views.add(new GiftView(getContext(), labelInfo.getGift(), this));
        }

        mViewPager.setAdapter(new ViewPagerAdapter(views, titles));
        mTabIndicator.setViewPager(mViewPager);

        mTabIndicator.setVisibility(VISIBLE);
        mViewPager.setVisibility(VISIBLE);
    }

    /**
     * Sets the balance text directly, replacing the value show read from the stored login.
     */
    public void updateMoney(int money) {
        mPriceTv.setText(money + "");
    }

    /**
     * Fades in over 400 ms. Gifts are fetched only after the fade ends and only while none are
     * loaded or loading, so later shows reuse them. The balance is refreshed from the stored login,
     * if there is one.
     */
    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
        // With fillAfter false the fade's alpha is dropped when it ends; the view is already
        // VISIBLE, so it stays shown.
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fetch starts only when the list is empty and there is no request or the last
                // one has finished.
                if (mGiftLabelInfos.size() == 0 && (null == loading || loading.isUnsubscribed())) {
                    mLoadingView.showLoadingView();
                    loadGifts();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);

        UserInfo userInfo = SPUtil.getUserLoginInfo(getContext());
        if (userInfo != null) {
            mPriceTv.setText(userInfo.getMoney() + "");
        }
    }

    /**
     * Fades out over 400 ms. Visibility turns GONE only when the fade ends, so the panel stays
     * drawn while fading.
     */
    public void hidden() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }

    @Override
    public void clickTryAgain() {
        // Retry fetches again without checking the loading subscription.
        loadGifts();
    }

    private void loadGifts() {
        // The subscription is kept in loading for show's in-flight check.
        loading = HttpApi.getInstance().getService().queryGifts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<QueryResp<List<GiftLabelInfo>>>() {
                            @Override
                            public void call(QueryResp<List<GiftLabelInfo>> resp) {
                                // Results are dropped if the hosting Activity is finishing.
                                // getContext is cast to Activity, so this view must sit in one.
                                if (
                                        getContext() == null ||
                                                ((Activity) getContext()).isFinishing()
                                        ) {
                                    return;
                                }
                                if (resp.isSucc()) {
                                    // Labels are appended, and showGift runs only when the list
                                    // ends up non-empty.
                                    mGiftLabelInfos.addAll(resp.getRecord());
                                    if (mGiftLabelInfos.size() > 0) {
                                        mLoadingView.setVisibility(GONE);
                                        showGift();
                                    } else {
                                        mLoadingView.showNotDataView();
                                    }
                                } else {
                                    mLoadingView.showErrorView();
                                    // An expired session also sends the user to log in, with the
                                    // error view left behind for a retry.
                                    if (resp.isSessionExpired()) {
                                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                                    }
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (
                                        getContext() == null ||
                                                ((Activity) getContext()).isFinishing()
                                        ) {
                                    return;
                                }
                                Logger.e("", throwable);
                                mLoadingView.showErrorView();
                            }
                        }
                );

    }

    @Override
    public void select(View view) {
        selectedView = view;
        // Each page is handed the newly chosen view through its own select.
        for (View v : views) {
            GiftView gv = (GiftView) v;
            gv.select(selectedView);
        }
    }

    public void setSendGiftListener(OnSendGiftListener listener) {
        mListener = listener;
    }

    /**
     * Callback for a confirmed send. totalPrice is the unit price times number, as computed by the
     * send button.
     */
    public interface OnSendGiftListener {
        public void sendGift(int giftId, int number, int totalPrice);
    }

}
