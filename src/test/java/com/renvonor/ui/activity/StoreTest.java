package com.renvonor.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.Waits;
import com.renvonor.adapter.MyCarAdapter;
import com.renvonor.adapter.MyVIPAdapter;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.http.HttpService;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.ui.view.CarView;
import com.renvonor.ui.view.VipView;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mp.MpService;
import mp.lib.ci;

/** The store's pages in the activity that StoreFragment shows them in, the buy screen and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final HttpService service = HttpApi.getInstance().getService();
    private FragmentActivity store;

    @Before
    public void openStore() {
        // the image host, as MainActivity keeps it
        SystemConfig.setConfigs(service.queryConfigs().toBlocking().first().getRecord());
        store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** A new user with this money, signed in as SignUpActivity leaves him. */
    private UserInfo userWith(int money) {
        String account = "store" + System.nanoTime();
        service.register(account, "secret1", account + "@mail.example").toBlocking().first();
        UserInfo user = service.checkLogin(1).toBlocking().first().getRecord().getUserInfo();
        Store.get().user(user.getId()).addProperty("money", money);
        user.setMoney(money);
        SPUtil.saveUserLoginInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    private static int serverMoney(UserInfo user) {
        return Store.get().user(user.getId()).get("money").getAsInt();
    }

    private static int storedMoney() {
        return SPUtil.getUserLoginInfo(RuntimeEnvironment.getApplication()).getMoney();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A page's list once the server's answer is in. */
    private static ListView list(View page, int id) {
        ListView list = (ListView) page.findViewById(id);
        Waits.until(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps Buy in a row of a page and opens the buy screen it starts. */
    private BuyActivity buy(View page, int listId, int row, int buttonId) {
        ListView list = list(page, listId);
        list.getAdapter().getView(row, null, list).findViewById(buttonId).performClick();
        Waits.until(() -> shadowOf(store).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(BuyActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
    }

    /** Confirms the purchase: the success dialog over the new balance; closing it closes the screen. */
    private static void bought(BuyActivity buy, UserInfo user, int balance) {
        ShadowAlertDialog.reset();
        buy.findViewById(R.id.buy_ok).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(balance + "", text(buy, R.id.buy_balance));
        assertEquals(balance, storedMoney());
        assertEquals(balance, serverMoney(user));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buy.isFinishing());
    }

    private static <T> List<T> goods(QueryResp<List<UserOrderedInfo<T>>> orders) {
        List<T> goods = new ArrayList<T>();
        for (UserOrderedInfo<T> order : orders.getRecord()) goods.add(order.getGoods());
        return goods;
    }

    @Test
    public void browseTheVipsAndTheCarsSignedOut() {
        VipView vips = new VipView(store);
        ListView list = list(vips, R.id.store_vip_list_lv);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100 Coins", text(row, R.id.vip_item_col1_pricetv));
        assertEquals("300 Coins", text(row, R.id.vip_item_col2_pricetv));
        assertEquals(View.GONE, vips.findViewById(R.id.vip_list_ldv).getVisibility());

        ListView cars = list(new CarView(store), R.id.store_car_list_lv);
        row = cars.getAdapter().getView(1, null, cars);
        assertEquals("Limousine", text(row, R.id.car_item_col1_nametv));
        assertEquals("600 Coins", text(row, R.id.car_item_col1_pricetv));
        assertEquals(View.GONE, row.findViewById(R.id.car_item_col2).getVisibility());

        // buying needs an account
        row.findViewById(R.id.car_item_col1_buybtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyACarThenAVipForTheChosenTerms() {
        UserInfo user = userWith(5000);
        BuyActivity buy = buy(new CarView(store), R.id.store_car_list_lv, 0, R.id.car_item_col1_buybtn);
        assertEquals("Scooter", text(buy, R.id.buy_name));
        assertEquals("5000", text(buy, R.id.buy_balance));
        assertEquals("LifeTime", text(buy, R.id.buy_item_3));
        assertEquals(View.GONE, buy.findViewById(R.id.buy_item_4).getVisibility());
        assertEquals("50", text(buy, R.id.buy_money));
        buy.findViewById(R.id.buy_item_2).performClick();
        assertEquals("3Month", text(buy, R.id.buy_item_2));
        assertEquals("135", text(buy, R.id.buy_money));
        bought(buy, user, 4865);

        // the car discount is kept now, the VIP one not yet: the VIP's own is fetched
        buy = buy(new VipView(store), R.id.store_vip_list_lv, 0, R.id.vip_item_col2_buybtn);
        assertEquals("Diamond VIP", text(buy, R.id.buy_name));
        buy.findViewById(R.id.buy_item_2).performClick();
        assertEquals("6Month", text(buy, R.id.buy_item_2));
        assertEquals("1530", text(buy, R.id.buy_money));
        bought(buy, user, 3335);

        // the server keeps them: the user's own car and VIP as the profile lists them (um/querypersonal)
        View mine = new MyCarAdapter(store, goods(service.queryOrderedCar(-1, "CAR", user.getId()).toBlocking().first())).getView(0, null, null);
        assertEquals("50 Coins\nValid for 90 days", text(mine, R.id.mycar_item_col1_desc));
        assertEquals(View.GONE, mine.findViewById(R.id.mycar_item_col2).getVisibility());
        mine = new MyVIPAdapter(store, goods(service.queryOrderedVIP(-1, "VIP", user.getId()).toBlocking().first())).getView(0, null, null);
        assertEquals("300 Coins\nValid for 180 days", text(mine, R.id.myvip_item_col1_desc));
    }

    @Test
    public void cancelBuyingAVip() {
        UserInfo user = userWith(1000);
        BuyActivity buy = buy(new VipView(store), R.id.store_vip_list_lv, 0, R.id.vip_item_col1_buybtn);
        assertEquals("VIP", text(buy, R.id.buy_name));
        buy.findViewById(R.id.buy_cancel).performClick();
        assertTrue(buy.isFinishing());
        assertEquals(1000, serverMoney(user));
    }

    @Test
    public void tooLittleMoneyIsRefusedUntilATopUpIsPaid() {
        UserInfo user = userWith(60);
        BuyActivity buy = buy(new CarView(store), R.id.store_car_list_lv, 0, R.id.car_item_col2_buybtn);
        buy.findViewById(R.id.buy_ok).performClick();
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(buy.isFinishing());
        assertEquals("60", text(buy, R.id.buy_balance));
        assertEquals(60, serverMoney(user));

        buy.findViewById(R.id.buy_1_recharge).performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        recharge.getWindow().getDecorView().findViewWithTag("500").performClick();
        // the payment SDK's service takes the request, as the system starts it; the payment stays unpaid
        Robolectric.buildService(MpService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", text(recharge, R.id.recharge_balance));
        assertEquals(60, storedMoney());

        // the carrier bills it: the SDK tells the app, the billing service credits the app's server
        ci.bill(RuntimeEnvironment.getApplication());
        Store.get().topUp(user.getId(), 500);
        Waits.until(() -> "560".equals(text(recharge, R.id.recharge_balance)));
        recharge.finish();
        bought(buy, user, 360);
    }
}
