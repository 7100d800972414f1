/*
 * Drives MainActivity and the screens it opens, signed out and signed in, against seeded server
 * data. Helpers start the activity and treat the fragment in R.id.containerView as the current
 * tab. Drawer items are picked by running their menu action and idling the main looper so posted
 * work lands before the assertions. Most checks wait for text to be shown or for the next started
 * intent, then build the target activity from that intent to go one screen further. Seeded records
 * are changed in Store or on the seeded JsonObjects while a screen is live, to steer the next
 * server answer.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.fragment.HomeFragment;
import com.renvonor.ui.fragment.MeFragment;
import com.renvonor.ui.fragment.RankListFragment;
import com.renvonor.ui.fragment.StoreFragment;
import com.renvonor.ui.view.HomeView;
import com.renvonor.ui.view.MainActivity;
import com.renvonor.ui.view.RankListView;
import com.renvonor.ui.view.TalentView;
import com.renvonor.util.DateUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Rows;
import com.synolia.stub.Store;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void touch() {
        // Puts views in touch mode before each test.
        touchMode();
    }

    private static MainActivity start(Intent intent) {
        // Builds MainActivity with the given intent and runs it through setup; the no-argument
        // start passes a plain intent with no extras.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity start() {
        return start(new Intent(app(), MainActivity.class));
    }

    private static Fragment tab(MainActivity main) {
        // The fragment in the container is the tab being shown; drawer items replace it.
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Invokes the item's action directly instead of tapping the drawer, then idles so the fragment
     * transaction and any posted work finish before the caller checks the tab.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shownInDrawer(MainActivity main, int item) {
        // Sign-in toggles the item's visibility, so visibility is what is checked.
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item).isVisible();
    }

    @Test
    public void startsToHomeSignedOutAndSignedIn() {
        MainActivity main = start();
        shown(main, "Music");
        shown(main, "Chloe Chat");
        // The system config was fetched and stored during start.
        assertNotNull(SystemConfig.getConfigs(main));
        assertTrue(shownInDrawer(main, R.id.join_us));
        assertFalse(shownInDrawer(main, R.id.menu_logout));

        UserInfo user = signedIn();
        // Renames the user on the server only, so the new start must pull the change into the
        // stored login info.
        Store.get().user(user.getId()).addProperty("nickname", "Renamed " + user.getId());
        MainActivity again = start();
        // The stored nickname changes only once the new start has refreshed the user from the
        // server.
        Waits.until(() -> SPUtil.getUserLoginInfo(app()).getNickname().equals("Renamed " + user.getId()));
        assertFalse(shownInDrawer(again, R.id.join_us));
        assertTrue(shownInDrawer(again, R.id.menu_logout));
    }

    @Test
    public void drawerSwitchesTabsAndOpensScreens() {
        MainActivity main = start();
        shown(main, "Music");
        select(main, R.id.menu_me);
        assertTrue(tab(main) instanceof MeFragment);
        select(main, R.id.menu_rankings);
        assertTrue(tab(main) instanceof RankListFragment);
        select(main, R.id.menu_store);
        assertTrue(tab(main) instanceof StoreFragment);
        shown(main, "Car dealer");
        select(main, R.id.menu_gaming);
        assertTrue(tab(main) instanceof HomeFragment);
        // The gaming item opens the home tab on its second page, index 1.
        Waits.until(() -> ((ViewPager) main.findViewById(R.id.home_vp)).getCurrentItem() == 1);

        select(main, R.id.menu_live);
        // Signed out, the live item leads to login.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        select(main, R.id.menu_agency);
        assertEquals(AgencyListActivity.class.getName(), started(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchUserActivity.class.getName(), started(main).getComponent().getClassName());

        // Signs in without restarting, so the live item must check the session when clicked and
        // now open RequestTalentActivity.
        signedIn();
        select(main, R.id.menu_live);
        assertEquals(RequestTalentActivity.class.getName(), started(main).getComponent().getClassName());
        select(main, R.id.menu_logout);
        // Logout clears the stored user and brings join_us back into the drawer.
        assertNull(SPUtil.getUserLoginInfo(main));
        assertTrue(shownInDrawer(main, R.id.join_us));
    }

    @Test
    public void becomeVipOpensTheStoreOnItsVipPage() {
        Intent vip = new Intent(app(), MainActivity.class).putExtra("intent_extra_vip", true);
        // intent_extra_vip makes the activity open on the store tab.
        MainActivity main = start(vip);
        Waits.until(() -> tab(main) instanceof StoreFragment);
        // The VIP page is page 0 of the store pager.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.store_vp)).getCurrentItem());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        Waits.until(() -> tab(home.get()) instanceof HomeFragment);
        // Delivers the same extra to a running activity through onNewIntent; the idle lets its tab
        // switch finish.
        home.newIntent(vip);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(home.get()) instanceof StoreFragment);
    }

    @Test
    public void homeFeedPagesRefreshesAndOpensARoom() {
        // The first seeded talent is kept so its record can be broken later to make one page fail.
        JsonObject broken = talent(3);
        for (int i = 0; i < 8; i++) talent(3);
        MainActivity main = start();
        shown(main, "Recommend");
        ListView list = (ListView) main.findViewById(R.id.home_list_lv);
        // With two rooms a row, 4 + 8 = 12 rooms fill 6 rows.
        Waits.until(() -> rows(list) == 6); // 4 recommended and 8 popular rooms, two a row

        // a failed page keeps load-more going
        broken.addProperty("count", "many");
        // Jumping to the last row asks for the next page; with count set to a non-number that page
        // fails with a toast.
        list.setSelection(list.getCount() - 1);
        Waits.until(() -> "Network error!".equals(ShadowToast.getTextOfLatestToast()));
        // A numeric count again lets the next page request succeed.
        broken.addProperty("count", 0);
        // Each try scrolls to the top, idles, and jumps back to the end, so load-more is asked
        // again until a seventh row appears.
        Waits.until(() -> { // the failure's own relayout may have asked again before the mend: scroll until a page comes
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.setSelection(list.getCount() - 1);
            return rows(list) > 6;
        });

        list.setSelection(0);
        // Lets the scroll to the top settle before the pull to refresh is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        ((HomeView) list.getParent().getParent().getParent()).onRefresh(); // pulled down
        // A refresh reloads only the first page, so the list drops back to 6 rows.
        Waits.until(() -> rows(list) == 6);
        // Taps the first column of the row that shows "Chloe Chat".
        tap(row(shown(main, "Chloe Chat")).findViewById(R.id.live_item_col1));
        Intent room = started(main);
        assertEquals(RoomLiveActivity.class.getName(), room.getComponent().getClassName());
        // The room intent must carry room 3.
        assertEquals(3, roomOf(room));
    }

    // The feed's rooms come in two groups, each under its heading, and no room heads a row with its talent's label
    @Test
    public void homeFeedHeadsItsTwoGroups() {
        MainActivity main = start();
        shown(main, "Recommend");
        ListView list = (ListView) main.findViewById(R.id.home_list_lv);
        // Only needs the first rows present; one answer carries both groups' first rooms.
        Waits.until(() -> rows(list) > 0); // the recommended and the first popular rooms came together
        List<String> headings = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            // Builds each row from the adapter inside the ListView's header wrapper, so positions
            // count only rooms and rows off screen are included.
            View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
            // A row counts as heading its group only when its category layout is visible.
            if (row.findViewById(R.id.room_category_layout).getVisibility() == View.VISIBLE) headings.add(text(row, R.id.room_category_name));
        }
        // Exactly these two headings in this order; any other row with a visible heading would add
        // a third.
        assertEquals(Arrays.asList("Recommend", "Popularity"), headings);
    }

    // The server's newest version is this one: a start offers no update
    @Test
    public void startOffersNoUpdateOfItsOwnVersion() {
        MainActivity main = start();
        shown(main, "Music");
        // The update check runs once the config arrives, so only after the wait does a missing
        // dialog mean no update was offered.
        Waits.until(() -> SPUtil.getConfigInfo(main) != null); // the config came, its version was checked
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adBannerOpensTheAdAndTheShowSchedule() {
        MainActivity main = start();
        shown(main, "Recommend");
        main.findViewById(R.id.adverse_item_imgv).performClick();
        Intent ad = started(main);
        // The ad's title travels as the title extra.
        assertEquals("Welcome", ad.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, ad).setup().get();
        shown(page, "Welcome");
        // The WebView must load exactly the url the ad's intent carried.
        assertEquals(ad.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main, R.id.show_today);
        Intent today = started(main);
        // The today button passes the current day formatted by DateUtil.getDay.
        assertEquals(DateUtil.getDay(System.currentTimeMillis()), today.getStringExtra("day"));
        ShowTimeListActivity shows = Robolectric.buildActivity(ShowTimeListActivity.class, today).setup().get();
        View show = row(shown(shows, "Evening songs"));
        ListView list = (ListView) shows.findViewById(R.id.show_list_lv);
        // Clicks through the ListView so its item listener runs with the row's real position.
        list.performItemClick(show, list.getPositionForView(show), 0);
        // The show "Evening songs" opens room 1.
        assertEquals(1, roomOf(started(shows)));

        // tomorrow's shows give their start time, also a show whose talent is live now
        click(main, R.id.show_tomorrow);
        ShowTimeListActivity tomorrow = Robolectric.buildActivity(ShowTimeListActivity.class, started(main)).setup().get();
        // Rooms.texts gathers the row's texts; the start time must be among them.
        assertTrue(Rooms.texts(row(shown(tomorrow, "Morning chat"))).contains("10:00"));
    }

    // The ads turn one every four seconds, also after the screen paused and came back at once
    @Test
    public void adBannerTurnsOnceEveryFourSecondsAfterAPause() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        shown(main.get(), "Recommend");
        ViewPager ads = (ViewPager) main.get().findViewById(R.id.adverse_vp);
        // A pause and an immediate resume, then exactly four seconds of looper time: the pager
        // must be on item 1, so the banner moved once and no more.
        main.pause().resume();
        // idleFor advances the Robolectric clock and runs every task due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void labelPageListsItsTalents() {
        JsonObject dancer = talent(2);
        MainActivity main = start();
        // Opening the Dance label must list both the seeded dancer and Bruno Dance.
        shown(main, "Dance").performClick();
        shown(main, dancer.get("nickname").getAsString());
        shown(main, "Bruno Dance");
    }

    @Test
    public void rankingsByTypeAndPeriodOpenAProfile() {
        JsonObject spender = RoomUsers.make(false, 0);
        // A gift of 1000000 from the new user to talent 1, stamped now, so the spender ranks for
        // the current period.
        Rows.add("given", "user", spender.get("id"), "talent", 1, "amount", 1000000, "at", System.currentTimeMillis());
        MainActivity main = start();
        shown(main, "Music");
        select(main, R.id.menu_rankings);
        shown(main, "Popularity ranking");
        shown(main, "Weekly");
        shown(main, "Chloe Chat");

        click(main, R.id.ranklist_title_layout);
        // Item 2 of the ranking type dialog picks the spender ranking.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shown(main, "Spender ranking");
        row(shown(main, spender.get("nickname").getAsString())).performClick();
        Intent profile = started(main);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the spender's id as the userid extra.
        assertEquals(spender.get("id").getAsInt(), profile.getSerializableExtra("intent_extra_userid"));
    }

    // A ranking chosen while the shown one's page is on its way lists only its own users
    @Test
    public void rankingChosenWhileAPageComesListsItsOwnUsers() throws Exception {
        MainActivity main = start();
        shown(main, "Music");
        select(main, R.id.menu_rankings);
        shown(main, "Chloe Chat");
        ListView list = (ListView) main.findViewById(R.id.ranklist_list_lv); // the daily page
        // Walks up the view parents from the list to the enclosing RankListView to call its
        // refresh directly.
        View page = list;
        while (!(page instanceof RankListView)) page = (View) page.getParent();
        ((RankListView) page).onRefresh(); // pulled down
        // Sleeps in 10 ms steps, at most 500 times (five seconds), until the main looper has work
        // queued: the refresh answer arrived but is not yet handled.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10); // its page came, not yet shown
        main.findViewById(R.id.ranklist_title_layout).performClick();
        // Switches to the spender ranking while the daily answer still waits in the queue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Reads the spender ranking straight from the service to know which rows the list must
        // hold.
        List<UserInfo> spenders = service().queryRich(0, 20, 1).toBlocking().first().getRecord().getRank();
        Waits.until(() -> rows(list) >= spenders.size());
        // Same count and the same ids in the same order: no row from the late daily answer got
        // into the list.
        assertEquals(spenders.size(), rows(list));
        for (int i = 0; i < spenders.size(); i++) assertEquals(spenders.get(i).getId(), ((UserInfo) list.getItemAtPosition(i)).getId());
    }

    // An agency's talents pulled down after the agency closed: the refresh ends with the server's answer
    @Test
    public void agencyTalentsRefreshEndsWhenRefused() {
        JsonObject host = talent(1);
        // The agency starts with status 1; the test later sets 0, which its own comment calls
        // closed.
        JsonObject agency = Rows.add("agencies", "name", "Late Crew", "img", "a3.png", "notice", "Late shows.", "createtime", 1700000000000L, "status", 1);
        Rows.add("members", "family", agency.get("id"), "user", host.get("id"), "memberType", 2, "familyStatus", 1);
        MainActivity main = start();
        shown(main, "Music");
        select(main, R.id.menu_agency);
        AgencyListActivity agencies = Robolectric.buildActivity(AgencyListActivity.class, started(main)).setup().get();
        ((View) shown(agencies, "Late Crew").getParent()).performClick();
        AgencyActivity screen = Robolectric.buildActivity(AgencyActivity.class, started(agencies)).setup().get();
        shown(screen, host.get("nickname").getAsString());

        agency.addProperty("status", 0); // the agency closed
        // With status 0 and id -1 on the live record, the next query for this agency is refused.
        agency.addProperty("id", -1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.agency_talent_list_swiperl);
        // The spinner is set first, as a real pull would set it, so the test can see the refusal
        // turn it off.
        swipe.setRefreshing(true); // pulled down
        ((TalentView) swipe.getParent().getParent()).onRefresh();
        Waits.until(() -> "No such agency!".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must stop the spinner, not only show the toast.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void meTabShowsTheAccountAndItsLinks() throws IOException {
        MainActivity out = start();
        shown(out, "Music");
        select(out, R.id.menu_me);
        shown(out, "Sign in");
        // Signed out, the account balance reads 0.
        assertEquals("0", ((TextView) out.findViewById(R.id.me_tv_tyaccount)).getText().toString());
        click(out, R.id.me_task);
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());

        UserInfo user = signedIn();
        // Money is set on the server only; the wait below sees the new start bring it into the
        // stored user.
        Store.get().user(user.getId()).addProperty("money", 250);
        MainActivity main = start();
        Waits.until(() -> SPUtil.getUserLoginInfo(app()).getMoney() == 250);
        select(main, R.id.menu_me);
        shown(main, user.getNickname());
        shown(main, "250");
        click(main, R.id.me_task);
        assertEquals(TaskActivity.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.me_history);
        assertEquals(HistoryListActivity.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.me_followed);
        Intent followed = started(main);
        assertEquals(FollowedActivity.class.getName(), followed.getComponent().getClassName());
        assertEquals(user.getId(), followed.getSerializableExtra("intent_extra_userid"));
        click(main, R.id.me_img_head_imgv);
        // The avatar opens the user's own profile with his id.
        assertEquals(user.getId(), started(main).getSerializableExtra("intent_extra_userid"));

        click(main, R.id.me_faq);
        WebViewActivity faq = Robolectric.buildActivity(WebViewActivity.class, started(main)).setup().get();
        shown(faq, "FAQ");
        // Fetches the FAQ url over HTTP itself to check that the page is HTML with the expected
        // title.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl()).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>faq</title>"));

        select(main, R.id.menu_logout);
        // After logout the me tab offers Sign in again.
        shown(main, "Sign in");
    }
}
