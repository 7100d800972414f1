/*
 * Tests the store's VIP and car pages, the buy screen and the top-up against the server's data,
 * each page hosted in a plain FragmentActivity built before every test. The helpers chain the
 * steps: list waits for a page's adapter, buy taps a row's button and builds BuyActivity from the
 * intent the store recorded, and bought confirms and checks that the screen, the saved login and
 * the server agree on one balance. Money is traced from the seeded amount through each purchase,
 * for example 5000 − 135 = 4865.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.CarView;
import com.renvonor.ui.view.VipView;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mp.MpService;
import mp.lib.ci;

/** The store's pages in the activity that StoreFragment shows them in, the buy screen and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Host for the page views; the screens they start are read from this activity's recorded
     * intents.
     */
    private FragmentActivity store;

    @Before
    public void openStore() {
        Accounts.config();
        // A bare FragmentActivity is enough as host, since each test builds the page views on it
        // directly.
        store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Balance as the server holds it in the user's row.
     */
    private static int serverMoney(UserInfo user) {
        return Store.get().user(user.getId()).get("money").getAsInt();
    }

    /**
     * Balance in the login saved on the device, which a purchase must update too.
     */
    private static int storedMoney() {
        return SPUtil.getUserLoginInfo(RuntimeEnvironment.getApplication()).getMoney();
    }

    /** A page's list once the server's answer is in. */
    private static ListView list(View page, int id) {
        ListView list = (ListView) page.findViewById(id);
        // The adapter is set only after the server's answer arrives, so this waits for the page's
        // load to finish.
        Waits.until(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps Buy in a row of a page and opens the buy screen it starts. */
    private BuyActivity buy(View page, int listId, int row, int buttonId) {
        ListView list = list(page, listId);
        // Builds the row view straight from the adapter rather than from the laid-out list, so any
        // row can be used; the click records a start intent on store.
        list.getAdapter().getView(row, null, list).findViewById(buttonId).performClick();
        // The click does not build BuyActivity, so it is built here from the recorded intent and
        // gets the same extras.
        return Robolectric.buildActivity(BuyActivity.class, Screens.started(store)).setup().get();
    }

    /** Confirms the purchase: the success dialog over the new balance; closing it closes the screen. */
    private static void bought(BuyActivity buy, UserInfo user, int balance) {
        // Resetting first makes the wait below see only the dialog this purchase opens, not one
        // left by an earlier purchase.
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

    @Test
    public void browseTheVipsAndTheCarsSignedOut() {
        VipView vips = new VipView(store);
        ListView list = list(vips, R.id.store_vip_list_lv);
        // One list row holds two VIPs side by side, as the col1 and col2 price fields show.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100 Coins", text(row, R.id.vip_item_col1_pricetv));
        assertEquals("300 Coins", text(row, R.id.vip_item_col2_pricetv));
        assertEquals(View.GONE, vips.findViewById(R.id.vip_list_ldv).getVisibility());

        ListView cars = list(new CarView(store), R.id.store_car_list_lv);
        // Row 1 holds the third car alone in its left column, so its right column is hidden.
        row = cars.getAdapter().getView(1, null, cars);
        assertEquals("Limousine", text(row, R.id.car_item_col1_nametv));
        assertEquals("600 Coins", text(row, R.id.car_item_col1_pricetv));
        assertEquals(View.GONE, row.findViewById(R.id.car_item_col2).getVisibility());

        // buying needs an account
        row.findViewById(R.id.car_item_col1_buybtn).performClick();
        // Signed out, Buy starts LoginActivity instead of the buy screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyACarThenAVipForTheChosenTerms() {
        // Starts with 5000 coins; the Scooter's default term is LifeTime, priced at 50.
        UserInfo user = Rooms.signedIn(5000);
        BuyActivity buy = buy(new CarView(store), R.id.store_car_list_lv, 0, R.id.car_item_col1_buybtn);
        assertEquals("Scooter", text(buy, R.id.buy_name));
        assertEquals("5000", text(buy, R.id.buy_balance));
        assertEquals("LifeTime", text(buy, R.id.buy_item_3));
        assertEquals(View.GONE, buy.findViewById(R.id.buy_item_4).getVisibility());
        assertEquals("50", text(buy, R.id.buy_money));
        // Choosing the second term, 3Month, raises the price to 135, so the balance falls to 5000
        // − 135 = 4865.
        buy.findViewById(R.id.buy_item_2).performClick();
        assertEquals("3Month", text(buy, R.id.buy_item_2));
        assertEquals("135", text(buy, R.id.buy_money));
        bought(buy, user, 4865);

        // the car discount is kept now, the VIP one not yet: the VIP's own is fetched
        buy = buy(new VipView(store), R.id.store_vip_list_lv, 0, R.id.vip_item_col2_buybtn);
        assertEquals("Diamond VIP", text(buy, R.id.buy_name));
        buy.findViewById(R.id.buy_item_2).performClick();
        assertEquals("6Month", text(buy, R.id.buy_item_2));
        // Diamond VIP for 6Month costs 1530, leaving 4865 − 1530 = 3335.
        assertEquals("1530", text(buy, R.id.buy_money));
        bought(buy, user, 3335);

        // the server records both with their terms
        List<JsonObject> orders = Rows.where("orders", "userId", user.getId());
        // Orders come back in the order bought, and unit holds the chosen months: 3 for the car, 6
        // for the VIP.
        assertEquals("3", orders.get(0).get("unit").getAsString());
        assertEquals("6", orders.get(1).get("unit").getAsString());
    }

    @Test
    public void cancelBuyingAVip() {
        UserInfo user = Rooms.signedIn(1000);
        BuyActivity buy = buy(new VipView(store), R.id.store_vip_list_lv, 0, R.id.vip_item_col1_buybtn);
        assertEquals("VIP", text(buy, R.id.buy_name));
        // Cancelling finishes the screen and leaves the server balance at 1000.
        buy.findViewById(R.id.buy_cancel).performClick();
        assertTrue(buy.isFinishing());
        assertEquals(1000, serverMoney(user));
    }

    @Test
    public void tooLittleMoneyIsRefusedUntilATopUpIsPaid() {
        UserInfo user = Rooms.signedIn(60);
        // 60 coins can't pay for the second car in the first row, so OK shows a toast and leaves
        // the screen, the shown balance and the server unchanged.
        BuyActivity buy = buy(new CarView(store), R.id.store_car_list_lv, 0, R.id.car_item_col2_buybtn);
        buy.findViewById(R.id.buy_ok).performClick();
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(buy.isFinishing());
        assertEquals("60", text(buy, R.id.buy_balance));
        assertEquals(60, serverMoney(user));

        buy.findViewById(R.id.buy_1_recharge).performClick();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(buy).getNextStartedActivity()).setup().get();
        // The 500-coin option is found by its view tag.
        recharge.getWindow().getDecorView().findViewWithTag("500").performClick();
        // the payment SDK's service takes the request, as the system starts it; the payment stays unpaid
        Robolectric.buildService(MpService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Until the carrier bills, neither the screen nor the saved login shows any credit.
        assertEquals("60", text(recharge, R.id.recharge_balance));
        assertEquals(60, storedMoney());

        // the carrier bills it: the SDK tells the app, the billing service credits the app's server
        ci.bill(RuntimeEnvironment.getApplication());
        // The wait then lasts until the recharge screen shows 60 + 500 = 560.
        Store.get().topUp(user.getId(), 500);
        Waits.until(() -> "560".equals(text(recharge, R.id.recharge_balance)));
        recharge.finish();
        // Back on the buy screen the same car now goes through, leaving 560 − 200 = 360.
        bought(buy, user, 360);
    }
}
