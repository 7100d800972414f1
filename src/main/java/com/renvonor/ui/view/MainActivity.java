/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a content container whose
 * fragment the drawer menu swaps. On create it starts a login-session check and a configuration
 * fetch. The drawer and the first fragment are set up by render, which runs at once when a saved
 * configuration exists and otherwise only after the fetch succeeds. The login info stored through
 * SPUtil decides which drawer items show, and it is reread after the session check, on resume and
 * on logout. Back presses close an open drawer first, then need a second press within one second
 * to leave.
 */
package com.renvonor.ui.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.AgencyListActivity;
import com.renvonor.ui.activity.BaseActivity;
import com.renvonor.ui.activity.LiveSettingActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.RequestTalentActivity;
import com.renvonor.ui.activity.SearchUserActivity;
import com.renvonor.ui.activity.SignUpActivity;
import com.renvonor.ui.fragment.HomeFragment;
import com.renvonor.ui.fragment.MeFragment;
import com.renvonor.ui.fragment.RankListFragment;
import com.renvonor.ui.fragment.StoreFragment;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.navigation_view)
    NavigationView navigationView;

    @Bind(R.id.drawer)
    DrawerLayout drawerLayout;

    /**
     * Assigned in render and null until render has run; onNewIntent checks this before swapping
     * fragments.
     */
    FragmentManager mFragmentManager;
    /**
     * A new transaction is begun for every drawer choice, because a committed transaction cannot
     * be committed again.
     */
    FragmentTransaction mFragmentTransaction;

    /**
     * Back presses counted since the last reset; reaching 2 leaves the screen.
     */
    private int backCount;
    /**
     * Any message resets backCount. onBackPressed posts one 1000 ms after a first press, so two
     * presses only count together inside that window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            backCount = 0;
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setSupportActionBar must come before getSupportActionBar, so that the title change below
        // applies to this toolbar.
        setSupportActionBar(toolbar);

        // Blanks the default bar title; the separate R.id.title view styled below carries the
        // heading with the bundled font.
        getSupportActionBar().setTitle("");

        TextView title = (TextView) findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/gotham_medium.TTF");
        title.setTypeface(font);

        // The session check runs whether or not a configuration is available, so the drawer menu
        // can update independently of render.
        checkLogin();
        // Example: with a saved configuration, render runs now and queryConfig(true) only
        // refreshes it. With none, queryConfig(false) keeps asking until it succeeds and then
        // renders once.
        boolean hasConfig = false;
        if (SystemConfig.getConfigs(this) != null) {
            hasConfig = true;
        }
        if (hasConfig) {
            render();
        }
        queryConfig(hasConfig);

        Logger.clear();
    }

    /**
     * isSaved tells whether render already ran from the saved configuration. On success the new
     * configuration is stored both in SystemConfig and in preferences, and a version check runs.
     * When isSaved is false, an unsuccessful response or an error re-issues the request at once,
     * and render waits for the first success.
     */
    private void queryConfig(final boolean isSaved) {
        compositeSubscription.add(HttpApi.getInstance().getService().queryConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                    @Override
                    public void call(SimpResp<ConfigInfo> resp) {
                        if (resp.isSucc()) {
                            SystemConfig.setConfigs(resp.getRecord());
                            SPUtil.saveConfigInfo(MainActivity.this, resp.getRecord());
                            // check software update
                            PhoneUtil.checkVersion(MainActivity.this,false);

                            // Skipped when isSaved is true, because render already built the
                            // fragment and the drawer from the saved copy.
                            if (!isSaved) {
                                render();
                            }
                        } else {
                            if (!isSaved) {
                                queryConfig(isSaved);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        if (!isSaved) {
                            queryConfig(isSaved);
                        }
                    }
                }));
    }

    /**
     * Asks the server whether the stored session is still logged in and brings the locally saved
     * user info into line with the answer.
     */
    private void checkLogin() {
        compositeSubscription.add(HttpApi.getInstance()
                .getService().checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        if (resp.isSucc()) {
                            // The previously saved user info supplies the login type, which the
                            // server record does not bring.
                            UserInfo spUserInfo = SPUtil.getUserLoginInfo(MainActivity.this);
                            UserInfo userInfo = resp.getRecord().getUserInfo();
                            if (userInfo != null) {
                                // Refreshes the talent subscription for this user id on every
                                // successful check.
                                ParseUtil.refreshTalents(userInfo.getId());
                                if (spUserInfo != null) {
                                    userInfo.setLoginType(spUserInfo.getLoginType());
                                } else {
                                    // No saved user means this is the first time the session is
                                    // seen as logged in: login type 0 is set and a login success
                                    // event is sent with the nickname.
                                    userInfo.setLoginType(0);
                                    GAUtil.sendEvents(MainActivity.this.getApplication(), Category.Login, Action.SUCCESS, userInfo.getNickname());
                                }

                                SPUtil.saveUserLoginInfo(MainActivity.this, userInfo);
                            }
                        } else if (resp.isSessionExpired()) {
                            SPUtil.saveUserLoginInfo(MainActivity.this, null);
                            ParseUtil.unsubscribeTalents();
                        }
                        // Runs after every response, success or not, so the drawer matches what
                        // was just saved.
                        refreshMenu();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        // Errors retry the check immediately, and the menu is only refreshed once
                        // some response arrives.
                        checkLogin();
                    }
                }));
    }

    private void render() {
        // queryConfig can call this from a callback after the activity started finishing; no
        // fragment or drawer work is done then.
        if (!this.isFinishing()) {

            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // "Become VIP" in a room starts this screen with intent_extra_vip: the Store tab opens.
            Fragment fragment = getIntent().getBooleanExtra("intent_extra_vip", false) ? new StoreFragment() : new HomeFragment();
            mFragmentTransaction.replace(R.id.containerView, fragment).commit();

            // A null tint list makes the drawer icons keep their own colors instead of being
            // tinted.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener
                    (new NavigationView.OnNavigationItemSelectedListener() {
                        // This method will trigger on item Click of navigation menu
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {

                            //Closing drawer on item click
                            drawerLayout.closeDrawers();
                            // Read on every click from preferences, so the live and logout
                            // branches see the current login state.
                            UserInfo userInfo = SPUtil.getUserLoginInfo(MainActivity.this);
                            //Check to see which item was being clicked and perform appropriate action
                            switch (menuItem.getItemId()) {

                                // The first four items all show HomeFragment and differ only in
                                // the initial page: home 0, gaming 1, entertainment 2, learning 3.
                                case R.id.menu_home:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    HomeFragment fragment = new HomeFragment();
                                    fragment.setInitialPage(0);
                                    mFragmentTransaction.replace(R.id.containerView, fragment).commit();
                                    return true;
                                case R.id.menu_gaming:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    HomeFragment fragmentGaming = new HomeFragment();
                                    fragmentGaming.setInitialPage(1);
                                    mFragmentTransaction.replace(R.id.containerView, fragmentGaming).commit();
                                    return true;
                                case R.id.menu_entertainment:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    HomeFragment fragmentEntertainment = new HomeFragment();
                                    fragmentEntertainment.setInitialPage(2);
                                    mFragmentTransaction.replace(R.id.containerView, fragmentEntertainment).commit();
                                    return true;
                                case R.id.menu_learning:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    HomeFragment fragmentLearning = new HomeFragment();
                                    fragmentLearning.setInitialPage(3);
                                    mFragmentTransaction.replace(R.id.containerView, fragmentLearning).commit();
                                    return true;
                                case R.id.menu_me:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    Fragment fragmentMe = new MeFragment();
                                    mFragmentTransaction.replace(R.id.containerView, fragmentMe).commit();
                                    return true;

                                case R.id.menu_rankings:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    Fragment rankingFragment = new RankListFragment();
                                    mFragmentTransaction.replace(R.id.containerView, rankingFragment).commit();
                                    return true;

                                case R.id.menu_store:
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    Fragment fragmentStore = new StoreFragment();
                                    mFragmentTransaction.replace(R.id.containerView, fragmentStore).commit();
                                    return true;

                                // A logged-out user is sent to login. A logged-in user with status
                                // 1 opens the live settings, and any other status opens the talent
                                // request screen.
                                case R.id.menu_live:
                                    if (userInfo == null) {
                                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    } else {
                                        if (userInfo.getStatus() == 1) {
                                            startActivity(new Intent(MainActivity.this, LiveSettingActivity.class));
                                        } else {
                                            startActivity(new Intent(MainActivity.this, RequestTalentActivity.class));
                                        }
                                    }
                                    return true;

                                case R.id.menu_signin:
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    return true;

                                case R.id.menu_signup:
                                    startActivity(new Intent(MainActivity.this, SignUpActivity.class));
                                    return true;

                                case R.id.menu_agency:
                                    startActivity(new Intent(MainActivity.this, AgencyListActivity.class));
                                    return true;

                                // The logout event is sent only while user info exists, but the
                                // stored user, cookie and session id are cleared in every case.
                                case R.id.menu_logout:
                                    if (userInfo != null) {
                                        GAUtil.sendEvents(MainActivity.this.getApplication(), Category.Logout, Action.CLICK, "" + userInfo.getId());
                                    }
                                    SPUtil.saveUserLoginInfo(MainActivity.this, null);
                                    SPUtil.saveCookieApp(MainActivity.this, null);
                                    SPUtil.saveJsessionId(MainActivity.this,null);
                                    // Unsubscribing from talents runs on its own thread, off the
                                    // main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ParseUtil.unsubscribeTalents();
                                        }
                                    }).start();
                                    // Hides logout and shows join-us now that no user is stored.
                                    refreshMenu();

                                    // If the profile tab is on screen, it is refreshed so it
                                    // reflects the logged-out state without being reopened.
                                    Fragment currentFragment = mFragmentManager.findFragmentById(R.id.containerView);
                                    if (currentFragment instanceof MeFragment) {
                                        ((MeFragment) currentFragment).refresh();
                                    }
                                    return true;
                                // Any other item is treated as handled and does nothing beyond
                                // closing the drawer.
                                default:
                                    return true;
                            }
                        }
                    });

            // Ties the toolbar's navigation button to opening and closing the drawer; both
            // overridden callbacks only pass through to super.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, //Host Activity
                    drawerLayout,                    //DrawerLayout object
                    toolbar,                        //Toolbar object firing the toggle event
                    R.string.empty,            //A String for accessible label for open drawer state
                    R.string.empty            //A String for accessible label for close drawer state
            ) {

                // Called when drawer is closed
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                // Called when a drawer is opened
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

/**
 * Setup Drawer Toggle of the Toolbar
 */
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.empty,
                    R.string.empty);

            drawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();

            drawerLayout.setDrawerListener(actionBarDrawerToggle);
            // syncState sets the toolbar icon to match whether the drawer is currently open.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean isSet = false;
        // The settings item is consumed without doing anything, search opens the user search
        // screen, and any other item goes to super.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            isSet = true;
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchUserActivity.class));
            isSet = true;
        }

        if (!isSet) {
            isSet = super.onOptionsItemSelected(item);
        }

        return isSet;
    }

    @Override
    public void onBackPressed() {
        // Without a drawer, back simply finishes the activity.
        if (drawerLayout == null) {
            this.finish();
        } else if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            // Example: the first press sets backCount to 1, shows the toast and schedules a reset
            // after 1000 ms. A second press before then makes it 2 and leaves, while a press after
            // the reset counts as a first press again.
            backCount++;
            if (backCount == 2) {
                super.onBackPressed();
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
                ToastHelper.showToast(this, getString(R.string.login_exit));
            }
        }


    }

    /**
     * With launchMode singleTask a room's "Become VIP" comes back here: the Store tab opens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later render, which reads getIntent, also see the VIP extra if the
        // configuration has not loaded yet.
        setIntent(intent);
        // The Store tab is only swapped in once render has created the fragment manager; before
        // that, render chooses Store itself from the new intent.
        if (mFragmentManager != null && intent.getBooleanExtra("intent_extra_vip", false)) {
            mFragmentManager.beginTransaction().replace(R.id.containerView, new StoreFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        // Login can change while other screens are in front, so the drawer items are rechecked
        // every time this screen returns.
        refreshMenu();
        super.onResume();
    }

    /**
     * Any stored user info shows logout and hides join-us; none shows join-us and hides logout.
     */
    private void refreshMenu() {
        Menu menuNav = navigationView.getMenu();
        MenuItem joinUs = menuNav.findItem(R.id.join_us);
        MenuItem logout = menuNav.findItem(R.id.menu_logout);
        if (SPUtil.getUserLoginInfo(this) != null) {
            joinUs.setVisible(false);
            logout.setVisible(true);
        } else {
            joinUs.setVisible(true);
            logout.setVisible(false);
        }
    }
}
