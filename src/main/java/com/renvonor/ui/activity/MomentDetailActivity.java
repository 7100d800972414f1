/*
 * Shows one moment as a list header above its comments, with the author's avatar and name, the
 * date, the text and an optional image, and lets the user post a comment that can include emotion
 * images. The UserInfo and MomentInfo extras are read in onCreate and must both be present.
 * loadComments refills the shared commentInfos list that the adapter displays, and clickSend posts
 * the text and reloads on success. The emotion panel and the soft keyboard take turns: focusing
 * the edit box or sending hides the panel, opening the panel hides the keyboard, and back closes
 * an open panel first. afterTextChanged remembers the last trimmed text so that a shrink can be
 * checked for a trailing emotion.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonor.adapter.MomentCommentAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentDetailActivity extends BaseActivity implements EmotionView.EmotionViewListener, TextWatcher {
    /**
     * Extra key for the MomentInfo. The UserInfo extra is read under its own literal key.
     */
    public static final String MOMENTINFO_KEY = "momentInfo";
    private NavigationBar mNavBar;
    private ListView mListView;
    private CircleImageView mAvatarImgv;
    private ImageView mMomentImgv;
    private TextView mUserNameTv;
    private TextView mDayTv;
    private TextView mDetailTv;
    private EditText mCommentEdt;

    private UserInfo mUserInfo;
    private MomentInfo mMomentInfo;
    /**
     * The adapter holds this same list instance, so loadComments changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<CommentInfo> commentInfos = new ArrayList<>();
    private MomentCommentAdapter mAdapter;
    private ProgressDialog mProgressDialog;


    private EmotionView mEmotionView;
    /**
     * Trimmed text from the previous afterTextChanged call. It starts empty, so the first typed
     * character counts as growth.
     */
    private String startContent = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_moment_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither extra is checked for null, so a missing one makes the first use below throw.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("intent_extra_userinfo");
        mMomentInfo = (MomentInfo) getIntent().getSerializableExtra(MOMENTINFO_KEY);

        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until the send request answers.
        mProgressDialog.setCancelable(false);

        mNavBar = (NavigationBar) findViewById(R.id.moment_detail_nbar);
        mNavBar.titleTv.setText(mMomentInfo.getDetail());
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.moment_detail_lv);

        mCommentEdt = (EditText) findViewById(R.id.moment_detail_comment_edt);
        mEmotionView = (EmotionView) findViewById(R.id.moment_detail_emotinoview);
        mEmotionView.setEmotionViewListener(this);
        mCommentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    mEmotionView.setVisibility(View.GONE);
                }
            }
        });
        mCommentEdt.addTextChangedListener(this);

        // The header is added before setAdapter is called below, an order that older Android
        // versions require for ListView headers.
        View topView = LayoutInflater.from(this).inflate(R.layout.ty_user_momentdetail_top, null);
        mAvatarImgv = (CircleImageView) topView.findViewById(R.id.moment_detail_avatorimgv);
        mMomentImgv = (ImageView) topView.findViewById(R.id.moment_detail_imgv);
        mUserNameTv = (TextView) topView.findViewById(R.id.moment_detail_username);
        mDayTv = (TextView) topView.findViewById(R.id.moment_detail_day);
        mDetailTv = (TextView) topView.findViewById(R.id.moment_detail_detail);
        mListView.addHeaderView(topView);


        ImageUtil.loadImageByUrl(mAvatarImgv, ImageUtil.head(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));
        mUserNameTv.setText(mUserInfo.getNickname());
        mDayTv.setText(DateUtil.getDateByTimestamp(mMomentInfo.getCreatetime()));

        // The detail text goes through EmotionView so that emotion codes in it can appear as
        // images.
        EmotionView.setEditText(this, mDetailTv, mMomentInfo.getDetail());

        // The image is shown only when the resource is neither null nor empty. Otherwise the view
        // is removed from the layout.
        if (mMomentInfo.getResource() != null && !"".equals(mMomentInfo.getResource())) {
            mMomentImgv.setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(mMomentImgv, ImageUtil.album(this, mMomentInfo.getResource(), mUserInfo.getId(), "D"));
        } else {
            mMomentImgv.setVisibility(View.GONE);
        }

        mAdapter = new MomentCommentAdapter(this, commentInfos);
        mListView.setAdapter(mAdapter);

        loadComments();
    }

    private void loadComments() {
        // On success the fetched comments replace the list. On failure the current list stays and
        // the error is only logged.
        compositeSubscription.add(HttpApi.getInstance().getService().queryComment(-1, 0, 40, mMomentInfo.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<CommentInfo>>>() {
                    @Override
                    public void call(QueryResp<List<CommentInfo>> resp) {
                        if (resp.isSucc()) {
                            commentInfos.clear();
                            commentInfos.addAll(resp.getRecord());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    //发送
    public void clickSend(final View view) {
        // Text that is empty after trimming sends nothing.
        final String content = mCommentEdt.getText().toString().trim();
        if ("".equals(content)) {
            return;
        }
        GAUtil.sendEvents(getApplication(), Category.Comment, Action.CLICK);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the clicked view's window token, and the emotion panel is
        // closed as well.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        mEmotionView.setVisibility(View.GONE);

        mProgressDialog.setMessage("sending...");
        mProgressDialog.show();
        compositeSubscription.add(HttpApi.getInstance().getService().comment(mMomentInfo.getId(), content).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            GAUtil.sendEvents(MomentDetailActivity.this.getApplication(), Category.Comment, Action.SUCCESS);
                            // After a successful post the comments are reloaded from the server
                            // instead of added locally, and then the input is cleared.
                            loadComments();
                            mCommentEdt.setText("");
                            ToastHelper.showToast(MomentDetailActivity.this, "Comment successful.");
                        } else if (resp.isSessionExpired()) {
                            GAUtil.sendEvents(MomentDetailActivity.this.getApplication(), Category.Comment, Action.SESSION_EXPIRED);
                            startActivity(new Intent(MomentDetailActivity.this, LoginActivity.class));
                        } else {
                            GAUtil.sendEvents(MomentDetailActivity.this.getApplication(), Category.Comment, Action.FAILED);
                            ToastHelper.showToast(MomentDetailActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error closes the dialog and logs the error, without any
                        // message to the user.
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                    }
                }));
    }

    public void clickEmotion(View view) {
        mEmotionView.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void clickItem(int position, int keyId, String codeSource) {
        // The emotion's code text is wrapped in an ImageSpan for the resource keyId and inserted
        // at the cursor. Example: with the cursor at 3 and a 4-character code, the code takes
        // positions 3 to 6 and the cursor moves to 7.
        ImageSpan imageSpan = new ImageSpan(MomentDetailActivity.this, keyId);
        SpannableString spannableString = new SpannableString(codeSource);
        spannableString.setSpan(imageSpan, 0, codeSource.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable editable = mCommentEdt.getText();
        int index = mCommentEdt.getSelectionStart();
        editable.insert(index, spannableString);
        mCommentEdt.setText(editable);

        mCommentEdt.setSelection(spannableString.length() + index);
    }

    @Override
    public void clickDelete() {
        Editable editable = mCommentEdt.getText();
        // Removes the one character before the selection end, or nothing when that end is 0. A
        // longer emotion code loses only its last character here, and afterTextChanged then
        // reports the shrink to checkLastIsEmotion.
        int selectionEnd = mCommentEdt.getSelectionEnd();
        if (selectionEnd > 0) {
            editable.delete(selectionEnd - 1, selectionEnd);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String endContent = editable.toString().trim();
        // Lengths are compared after trimming. Example: going from "abc" to "ab" calls
        // checkLastIsEmotion, while going from "ab " to "ab" trims to equal lengths and calls
        // nothing.
        if (startContent.length() > endContent.length()) {
            mEmotionView.checkLastIsEmotion(mCommentEdt, endContent, editable);
        } else if (startContent.length() < endContent.length()) {

        }
        // Updated on every change, so the next call compares against this text.
        startContent = endContent;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the panel is open, back only closes it. Skipping super keeps that press from
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to analytics each time it returns to the foreground.
        GAUtil.sendScreen(getApplication(), "Moment Detail");
    }

}
