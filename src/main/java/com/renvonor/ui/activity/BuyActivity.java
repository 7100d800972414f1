/*
 * Lets the user buy either a VIP level or a car for a chosen period, paid from the saved balance.
 * onCreate reads the item from the intent, picks that item's price list from locally stored
 * discount info (falling back to the "-1" entry), and shows one period button per price entry.
 * renderMonth highlights the selected button, shows its price and stores its unit. clickBuy sends
 * that unit to the server. On success it subtracts the shown price from the saved balance.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.VipInfo;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * VIP、座驾 购买
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Either may be null; the non-null one decides the image, name, price list, analytics category
     * and which buy endpoint clickBuy calls.
     */
    private VipInfo mVipInfo;
    private CarInfo mCarInfo;


    private ProgressDialog mProgressDialog;

    private ImageView mItemImgv;
    private TextView mNameTv;
    private TextView mBalanceTv;
    private TextView mPriceTv;
    /**
     * One button per price entry; onCreate hides all five and then shows only as many as the price
     * list holds.
     */
    private Button[] mMonthsBtn = new Button[5];

    /**
     * Index into both prices and mMonthsBtn of the highlighted period; starts on the first entry.
     */
    private int selectMonthIndex = 0;

    /**
     * 单位
     */
   private String unit;

    /**
     * Intent keys under which the caller passes a serialized VipInfo or CarInfo.
     */
    public static final String VIPINFO_KEY = "vipInfo";
    public static final String CARINFO_KEY = "carInfo";
    /**
     * Price table read from SPUtil, keyed by item id as a string with "-1" as the shared default
     * list.
     */
    DiscountInfo discountInfo;
    List<DiscountInfo.PriceInfo> prices;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_shopping_buy_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVipInfo = (VipInfo) getIntent().getSerializableExtra(VIPINFO_KEY);
        mCarInfo = (CarInfo) getIntent().getSerializableExtra(CARINFO_KEY);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        mItemImgv = (ImageView) findViewById(R.id.buy_imgv);
        mNameTv = (TextView) findViewById(R.id.buy_name);
        mBalanceTv = (TextView) findViewById(R.id.buy_balance);
        mPriceTv = (TextView) findViewById(R.id.buy_money);
        mMonthsBtn[0] = (Button) findViewById(R.id.buy_item_1);
        mMonthsBtn[1] = (Button) findViewById(R.id.buy_item_2);
        mMonthsBtn[2] = (Button) findViewById(R.id.buy_item_3);
        mMonthsBtn[3] = (Button) findViewById(R.id.buy_item_4);
        mMonthsBtn[4] = (Button) findViewById(R.id.buy_item_5);
        findViewById(R.id.buy_1_recharge).setOnClickListener(this);
        mMonthsBtn[0].setOnClickListener(this);
        mMonthsBtn[1].setOnClickListener(this);
        mMonthsBtn[2].setOnClickListener(this);
        mMonthsBtn[3].setOnClickListener(this);
        mMonthsBtn[4].setOnClickListener(this);

        mMonthsBtn[0].setVisibility(View.GONE);
        mMonthsBtn[1].setVisibility(View.GONE);
        mMonthsBtn[2].setVisibility(View.GONE);
        mMonthsBtn[3].setVisibility(View.GONE);
        mMonthsBtn[4].setVisibility(View.GONE);

        if (mVipInfo != null) {
            ImageUtil.loadImageByUrl(mItemImgv, ImageUtil.vip(this, mVipInfo.getId()));
            // Level 1 is shown as plain VIP; any other level is shown as Diamond VIP.
            if (mVipInfo.getLevel() == 1) {
                mNameTv.setText("VIP");
            } else {
                mNameTv.setText("Diamond VIP");
            }
            discountInfo = SPUtil.getVipDiscount(this);
            // Looks up by the id as a string, e.g. id 3 gives key "3"; an absent or empty list
            // falls back to the "-1" entry.
            prices = discountInfo.getPriceInfo().get(mVipInfo.getId() + "");
            if (prices == null || prices.isEmpty()) {
                prices = discountInfo.getPriceInfo().get("-1");
            }
        }
        if (mCarInfo != null) {
            ImageUtil.loadImageByUrl(mItemImgv, ImageUtil.car(this, mCarInfo.getImg(), "A"));
            mNameTv.setText(mCarInfo.getName());
            discountInfo = SPUtil.getCarDiscount(this);
            prices = discountInfo.getPriceInfo().get(mCarInfo.getId() + "");
            if (prices == null || prices.isEmpty()) {
                prices = discountInfo.getPriceInfo().get("-1");
            }
        }

        // Only the first prices.size() buttons become visible; a unit of "-1" is labelled
        // lifetime, any other is a month count, e.g. "3" gives "3Month".
        for (int i = 0; i < prices.size(); i++) {
            mMonthsBtn[i].setVisibility(View.VISIBLE);
            if ("-1".equals(prices.get(i).getUnit())) {
                mMonthsBtn[i].setText("LifeTime");
            } else {
                mMonthsBtn[i].setText(prices.get(i).getUnit() + "Month");
            }
        }
        // Highlights index 0 and sets the starting price and unit before any button is pressed.
        renderMonth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from the saved login info on each resume, so a balance saved while another screen
        // was on top shows on return.
        mBalanceTv.setText(SPUtil.getUserLoginInfo(this).getMoney() + "");
    }

    /**
     * A preset price string is shown as is; otherwise the price is item price × months × discount,
     * truncated to int, e.g. price 100, unit "3", discount "0.9" gives 270.
     */
    private void renderMonth() {
        for (int i = 0; i < prices.size(); i++) {
            if (i == selectMonthIndex) {
                mMonthsBtn[i].setBackgroundResource(R.drawable.blue_border_btn);
                mMonthsBtn[i].setTextColor(getResources().getColor(R.color.ty_text_blue));

                // Only the selected entry writes unit, so unit always matches the highlighted
                // button after each render.
                unit = prices.get(i).getUnit();
                if (StringUtils.isNotBlank(prices.get(i).getPrice())) {
                    mPriceTv.setText(prices.get(i).getPrice());
                } else if (mCarInfo != null) {
                    mPriceTv.setText(((int) (mCarInfo.getPrice() * Integer.parseInt(prices.get(i).getUnit()) * Double.parseDouble(prices.get(i).getDiscount()))) + "");
                } else {
                    mPriceTv.setText(((int) (mVipInfo.getPrice() * Integer.parseInt(prices.get(i).getUnit()) * Double.parseDouble(prices.get(i).getDiscount()))) + "");
                }

            } else {
                mMonthsBtn[i].setBackgroundResource(R.drawable.gray_border_btn);
                mMonthsBtn[i].setTextColor(getResources().getColor(R.color.ty_text_gray));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each period button only changes the selection and re-renders; the purchase itself
            // happens in clickBuy.
            case R.id.buy_item_1:
                selectMonthIndex = 0;
                renderMonth();
                break;
            case R.id.buy_item_2:
                selectMonthIndex = 1;
                renderMonth();
                break;
            case R.id.buy_item_3:
                selectMonthIndex = 2;
                renderMonth();
                break;
            case R.id.buy_item_4:
                selectMonthIndex = 3;
                renderMonth();
                break;
            case R.id.buy_item_5:
                selectMonthIndex = 4;
                renderMonth();
                break;
            case R.id.buy_1_recharge:
                // With saved login info the payment flow starts; otherwise the user is sent to log
                // in first.
                if (SPUtil.getUserLoginInfo(this) != null) {
                    PaymentUtil.payment(this);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }

    }

    /**
     * Logs a cancel event under the category of each item that is present, then closes the screen.
     */
    public void clickCancel(View view) {
        if (mVipInfo != null) {
            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.CANCEL);
        }
        if (mCarInfo != null) {
            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.CANCEL);
        }
        finish();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, calls the VIP or car buy endpoint with the
     * selected unit, and handles the reply on the main thread.
     */
    public void clickBuy(View view) {
        mProgressDialog.setMessage("Buying...");
        mProgressDialog.show();
        Observable<BaseResp> observable = null;
        if (mVipInfo != null) {
            observable = HttpApi.getInstance().getService().buyVIP(mVipInfo.getId(), unit);
            GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.CLICK);
        } else if (mCarInfo != null) {
            observable = HttpApi.getInstance().getService().buyCar(mCarInfo.getId(), unit);
            GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.CLICK);
        }
        // The request runs on the io scheduler and the reply is delivered on the main thread
        // because the callbacks touch views; the subscription joins the shared
        // compositeSubscription.
        compositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp baseResp) {
                        // The dialog closes before any branch runs, so it is down for every kind
                        // of reply.
                        mProgressDialog.cancel();
                        if (baseResp.isSucc()) {
                            UserInfo userInfo = SPUtil.getUserLoginInfo(BuyActivity.this);
                            if (mVipInfo != null) {
                                GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.SUCCESS);
                                // The cost is parsed back from the price text, so the amount
                                // deducted is what renderMonth showed, e.g. shown "270" with
                                // balance 1000 leaves 730.
                                int price = Integer.parseInt(mPriceTv.getText().toString());
                                userInfo.setMoney(userInfo.getMoney() - price);
                            }
                            if (mCarInfo != null) {
                                GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.SUCCESS);
                                int price = Integer.parseInt(mPriceTv.getText().toString());
                                userInfo.setMoney(userInfo.getMoney() - price);
                            }

                            // The reduced balance is saved so onResume and other screens read the
                            // new value.
                            SPUtil.saveUserLoginInfo(BuyActivity.this, userInfo);
                            mBalanceTv.setText(userInfo.getMoney() + "");
                            AlertDialog.Builder builder = new AlertDialog.Builder(BuyActivity.this);
                            builder.setMessage(getString(R.string.buy_success));
                            builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Closing the success dialog also closes this screen.
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            // An expired session sends the user to log in; any other failure shows
                            // the server's message.
                            if (baseResp.isSessionExpired()) {
                                if (mVipInfo != null) {
                                    GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.SESSION_EXPIRED);
                                }
                                if (mCarInfo != null) {
                                    GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.SESSION_EXPIRED);
                                }
                                startActivity(new Intent(BuyActivity.this, LoginActivity.class));
                            } else {
                                if (mVipInfo != null) {
                                    GAUtil.sendEvents(getApplication(), Category.Buy_VIP, Action.FAILED);
                                }
                                if (mCarInfo != null) {
                                    GAUtil.sendEvents(getApplication(), Category.Buy_CAR, Action.FAILED);
                                }
                                ToastHelper.showToast(BuyActivity.this, baseResp.getReturnMsg());
                            }

                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Transport or parsing errors end here; the dialog is closed and a generic
                        // toast shown.
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(BuyActivity.this, "Network error!");
                    }

                }));
    }
}
