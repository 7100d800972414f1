/*
 * Lets the user ask for a password-recovery email by entering an email address and the text of a
 * captcha image. onCreate wires the views and fetches the first captcha right away. clickSubmit
 * checks the input locally, then sends the email and captcha to forgotPassword on an IO thread and
 * handles the reply on the main thread. After a rejected or failed submit, a new captcha is
 * fetched and the answer field is cleared, so the next try matches the new image. Both requests
 * share one progress dialog and are added to the inherited compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends BaseActivity {
    private NavigationBar mNavBar;
    private ProgressDialog mProgressDialog;
    private EditText emailEdt;
    private EditText captchaEdt;
    private ImageView captchaImg;
    /**
     * Holds the most recently decoded captcha image; it is overwritten on each load and is null
     * when the last response could not be decoded.
     */
    Bitmap bitmap;

    /**
     * Regex source of Android's email pattern; String.matches needs the whole trimmed input to
     * match it, not just part of it.
     */
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
    @Override
    protected int getLayoutResId() {
        return R.layout.ty_forgtpasswrd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar = (NavigationBar) findViewById(R.id.regist_nav_bar);
        mNavBar.titleTv.setText(getString(R.string.txt_forgot_password));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailEdt = (EditText) findViewById(R.id.regist_email);
        captchaEdt = (EditText) findViewById(R.id.regist_captcha);
        captchaImg = (ImageView) findViewById(R.id.captchaImage);
        // The dialog must exist before loadCode runs on the next line, because loadCode shows it
        // at once.
        mProgressDialog = new ProgressDialog(this);

        loadCode();
    }

    /**
     * Validates the fields, then submits them; the View parameter lets it serve as a click
     * handler.
     */
    public void clickSubmit(View view) {

        final String email = emailEdt.getText().toString().trim();
        final String captcha = captchaEdt.getText().toString().trim();

        // Input is trimmed first, so a field holding only spaces counts as empty and is rejected
        // here before the pattern check.
        if("".equals(email) || "".equals(captcha)) {
            ToastHelper.showToast(this, "One or more field empty!");
            return;
        }
        if(!email.matches(emailPattern))
        {
            ToastHelper.showToast(this, "Invalid email address!");
        }
        else {
            // The click event is recorded only after local checks pass, so rejected input is never
            // counted.
            GAUtil.sendEvents(getApplication(), Category.Recover, Action.CLICK);
            mProgressDialog.show();
            mProgressDialog.setMessage("Submit...");
            // The request runs on the IO scheduler, and the result is delivered on the main thread
            // so the callbacks can touch views and dialogs.
            compositeSubscription.add(
                    HttpApi.getInstance().getService().forgotPassword(email, captcha)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResp>() {
                                @Override
                                public void call(BaseResp resp) {
                                    mProgressDialog.dismiss();
                                    if (resp.isSucc()) {
                                        GAUtil.sendEvents(getApplication(), Category.Recover, Action.SUCCESS);

                                        // On success the screen waits for the user to confirm
                                        // before closing.
                                        AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this)
                                                .setMessage("Email sent!")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .create();
                                        // With cancelling turned off, the back key cannot dismiss
                                        // the dialog, so OK, which finishes the activity, is the
                                        // way out.
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    } else {
                                        GAUtil.sendEvents(getApplication(), Category.Recover, Action.FAILED);
                                        // The server rejected the request, so a fresh captcha is
                                        // fetched and the old answer cleared; loadCode shows the
                                        // progress dialog again just after it was dismissed.
                                        loadCode();
                                        captchaEdt.setText("");
                                        ToastHelper.showToast(ForgotPasswordActivity.this, resp.getReturnMsg());
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A transport error is handled like a rejection, except that a
                                    // generic message replaces the server's text.
                                    Logger.e("", throwable);
                                    mProgressDialog.dismiss();
                                    loadCode();
                                    captchaEdt.setText("");
                                    ToastHelper.showToast(ForgotPasswordActivity.this, "Network error!");
                                }
                            })
            );
        }
    }

    /**
     * Lets the user request a different captcha image without submitting.
     */
    public void clickCode(View view){
        loadCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Forgot Password");
    }

    /**
     * Fetches the captcha as a raw response body from the stream service and decodes it into a
     * bitmap on the main thread.
     */
    private void loadCode(){
        mProgressDialog.setMessage("Loading captcha...");
        mProgressDialog.show();
        compositeSubscription.add(HttpApi.getInstance().getStreamService().verifyCode()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseBody>() {
                            @Override
                            public void call(ResponseBody responseBody) {
                                mProgressDialog.cancel();
                                // decodeStream gives null when the bytes are not an image; the
                                // error toast is shown and the previous image stays on screen.
                                bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                                if (bitmap != null) {
                                    captchaImg.setImageBitmap(bitmap);
                                } else {
                                    ToastHelper.showToast(ForgotPasswordActivity.this,
                                            "Network error!");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.cancel();
                                ToastHelper.showToast(ForgotPasswordActivity.this,
                                        "Network error!");
                            }
                        })
        );

    }
}
