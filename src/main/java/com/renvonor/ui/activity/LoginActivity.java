/*
 * Signs a user in with an account and password, with Facebook, or with Google, then stores the
 * returned user and finishes with RESULT_OK. Password sign-in calls login directly. The two social
 * paths first get a provider token: the Facebook access token once the "me" graph request
 * completes, or a Google OAuth token fetched on a background thread after the GoogleApiClient
 * connects. The token goes to snsLogin with type "1" or "3", and on success checkLogin fetches and
 * saves the user. One progress dialog is shared by all paths. onActivityResult forwards Facebook
 * results to callbackManager and handles the Google resolution screen (request 0), sign-up (11)
 * and password recovery (12).
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements FacebookCallback, GraphRequest.Callback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Sent as the visible-activities value in the extras bundle of the Google token request in
     * getProfileInformation.
     */
    private static final String ACTIVITIES_LOGIN = "http://schemas.google.com/AddActivity";

    @Bind(R.id.login_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.login_account)
    EditText accountEdt;
    @Bind(R.id.login_password)
    EditText passwordEdt;
    @Bind(R.id.forgot_password)
    TextView forgotpass;

    private ProgressDialog mProgressDialog;
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;
    /**
     * True while the Google resolution screen is open. onConnectionFailed checks it so that a
     * further failure does not launch a second resolution, and onActivityResult clears it when
     * request 0 returns.
     */
    private boolean onGoogleLogin = false;
    /**
     * Set in onSuccess right after the graph request is started, and read in onCompleted when the
     * graph response arrives, where it is passed to snsLogin.
     */
    private String fbToken;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bound views are used right after super.onCreate, so they must already be bound by
        // the time super.onCreate returns.
        mNavBar.titleTv.setText(getString(R.string.txt_sign_in));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mProgressDialog = new ProgressDialog(this);
        GAUtil.sendEvents(getApplication(), Category.Login, Action.SHOW, "Username");

        // A previously saved account is filled in and focus moves to the password field. A blank
        // or missing account leaves both fields as the layout sets them.
        String account = SPUtil.getAccount(this);
        if (StringUtils.isNotBlank(account)) {
            accountEdt.setText(SPUtil.getAccount(this));
            passwordEdt.requestFocus();
        }

        // Must exist before any Facebook login starts, because onActivityResult forwards every
        // result to it and it delivers the outcome to onSuccess, onCancel or onError.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);

        // The client is only built here. connect is first called from clickGoogleLogin, and its
        // outcome arrives in onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(new Scope("profile")).addScope(new Scope("email"))
                .build();
    }

    public void clickToSignUp(View v) {
        Intent it = new Intent(this, SignUpActivity.class);
        // Request code 11. When sign-up returns RESULT_OK, onActivityResult also finishes this
        // screen with RESULT_OK.
        startActivityForResult(it, 11);
    }

    public void clickFbSignIn(View view) {
        GAUtil.sendEvents(getApplication(), Category.Social, Action.FACEBOOK, "Click");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    public void clickGoogleLogin(View view) {
        Logger.d("clickGoogleLogin...");
        GAUtil.sendEvents(getApplication(), Category.Social, Action.GOOGLE, "Click");
        mProgressDialog.show();
        // Not connected: connect, and the flow continues in onConnected or onConnectionFailed.
        // Already connected: fetch the profile at once.
        if (!googleApiClient.isConnected()) {
            Logger.d("is not Connected...");
            googleApiClient.connect();
        } else {
            Logger.d("isConnected...");
            getProfileInformation();
        }
    }

    public void clickForgotpassword(View view) {
        GAUtil.sendEvents(getApplication(), Category.Recover, Action.SHOW);
        Intent it = new Intent(this, ForgotPasswordActivity.class);
        // Request code 12. RESULT_OK only sets this screen's result and keeps it open for signing
        // in.
        startActivityForResult(it, 12);
    }

    public void clickSignIn(View view) {
        GAUtil.sendEvents(getApplication(), Category.Login, Action.CLICK, "Username");
        // account is final because the success callback saves it and sends it with the analytics
        // events. Both values are trimmed, and an empty one returns quietly without a request or a
        // message.
        final String account = accountEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString().trim();
        if ("".equals(account) || "".equals(password)) {
            return;
        }

        mProgressDialog.show();
        mProgressDialog.setMessage("Sign in...");
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the dialog and views may be touched. The subscription is added to compositeSubscription.
        compositeSubscription.add(HttpApi.getInstance().getService().login(account, password, PhoneUtil.getImei(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            SPUtil.saveAccount(LoginActivity.this, account);
                            GAUtil.sendEvents(LoginActivity.this.getApplication(), Category.Login, Action.SUCCESS, account);
                            final UserInfo userInfo = resp.getRecord().getUserInfo();
                            // Login type 1 marks password sign-in. checkLogin stores 2 for
                            // Facebook and 3 for Google.
                            userInfo.setLoginType(1);
                            SPUtil.saveUserLoginInfo(LoginActivity.this, userInfo);
                            // The talents refresh runs on its own thread, so setResult and finish
                            // do not wait for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ParseUtil.refreshTalents(userInfo.getId());
                                }
                            }).start();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On a rejected login the screen stays open and shows the server's
                            // message.
                            ToastHelper.showToast(LoginActivity.this, resp.getReturnMsg());
                            GAUtil.sendEvents(getApplication(), Category.Login, Action.FAILED, account);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(LoginActivity.this, "Network error!");
                    }
                }));
    }

    @Override
    public void onSuccess(Object o) {
        mProgressDialog.show();
        // The cast is needed because the class implements FacebookCallback without a type
        // argument.
        com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) o;
        // The "me" request only triggers onCompleted. Its response is never read, and only the
        // access token is used.
        GraphRequest request = new GraphRequest(loginResult.getAccessToken(), "me");
        request.setCallback(this);
        request.executeAsync();
        fbToken = loginResult.getAccessToken().getToken();
    }

    /**
     * No dialog is shown before Facebook reports success, so a cancelled login has nothing to
     * close.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so that Facebook login can finish
        // its callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The Google resolution screen (request 0) is closed, so a later failure may open it
        // again; a cancelled one also ends the sign-in spinner.
        if (requestCode == 0) {
            onGoogleLogin = false;
            if (resultCode != RESULT_OK) mProgressDialog.cancel();
        }
        // Example: the resolution screen returns RESULT_OK with request 0, so the flag is cleared
        // above and connect is called again, resuming in onConnected and then
        // getProfileInformation.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    googleApiClient.connect();
                    break;
                case 11:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 12:
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // The graph response is ignored. Sign-in continues with the saved Facebook token and type
        // "1".
        snsLogin(fbToken, "1");
    }

    private void snsLogin(String token, final String type) {
        // isDestroy guards against a token arriving late, from the Google worker thread or from
        // Facebook, after the activity is gone, which would otherwise show a dialog on it.
        if (isDestroy) return;
        mProgressDialog.show();
        mProgressDialog.setMessage("Sign in...");
        compositeSubscription.add(HttpApi.getInstance().getService().snsLogin(token, type, PhoneUtil.getImei(this)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        // On success the dialog stays up, because checkLogin continues the sign-in
                        // and cancels the dialog itself.
                        if (resp.isSucc()) {
                            checkLogin(type);
                        } else {
                            mProgressDialog.cancel();
                            ToastHelper.showToast(LoginActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(LoginActivity.this, "Network error!");
                    }
                }));
    }

    private void checkLogin(final String type) {
        // Fetches the signed-in user after snsLogin has succeeded. type maps "1" to login type 2
        // and "3" to login type 3, and any other value keeps the login type the response carried.
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            final UserInfo userInfo = resp.getRecord().getUserInfo();
                            if (type.equals("1")) {
                                //facebook
                                userInfo.setLoginType(2);
                            } else if (type.equals("3")) {
                                //google
                                userInfo.setLoginType(3);
                            }
                            SPUtil.saveUserLoginInfo(LoginActivity.this, userInfo);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ParseUtil.refreshTalents(userInfo.getId());
                                }
                            }).start();
                            setResult(RESULT_OK);
                        }
                        // finish() runs whether or not this call succeeds, including on a network
                        // error below; RESULT_OK only when a user was stored.
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error also ends the screen, with no result set and no message
                        // shown.
                        mProgressDialog.cancel();
                        Logger.e("", throwable);
                        finish();
                    }
                }));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.d("onConnectionFailed=" + result.toString());
        // With no resolution the flag is reset and the Play services error dialog is shown. With a
        // resolution and none already open, the flag is set before launching request 0. If the
        // launch fails, connect is retried and the flag is cleared so a later failure can try
        // again.
        if (!result.hasResolution()) {
            onGoogleLogin = false;
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else if (result.hasResolution() && !onGoogleLogin) {
            try {
                onGoogleLogin = true;
                result.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                googleApiClient.connect();
                onGoogleLogin = false;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.d("onConnected...");
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d("onConnectionSuspended=" + cause);
    }


    private void getProfileInformation() {
        // A null person ends the Google attempt with a toast. Otherwise the token is fetched on a
        // worker thread, because getToken blocks on the network.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        if (currentPerson != null) {
            new Thread() {
                @Override
                public void run() {
                    String email = Plus.AccountApi.getAccountName(googleApiClient);
                    String scopes = "oauth2:profile email";
                    Bundle appActivities = new Bundle();
                    appActivities.putString(GoogleAuthUtil.KEY_REQUEST_VISIBLE_ACTIVITIES, ACTIVITIES_LOGIN);
                    try {
                        // The scope string asks for profile and email access. On success the token
                        // is passed to snsLogin through runOnUiThread, because snsLogin touches
                        // the dialog and views.
                        final String token = GoogleAuthUtil.getToken(LoginActivity.this, email, scopes, appActivities);
                        Logger.d("token received");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                snsLogin(token, "3");
                            }
                        });
                    } catch (GoogleAuthException | IOException e) {
                        // An auth or IO failure logs the error and shows a toast on the UI thread.
                        // Nothing else is retried.
                        Logger.e("", e);
                        mProgressDialog.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(LoginActivity.this, "Sorry! Sign in failed");
                            }
                        });
                    }
                }
            }.start();
        } else {
            Logger.e("Plus.PeopleApi.getCurrentPerson return null.");
            mProgressDialog.cancel();
            ToastHelper.showToast(this, "Person information is null!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Sign In");
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the Google client disconnected before the base class tears
        // the activity down.
        mProgressDialog.dismiss();
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
