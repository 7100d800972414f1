/*
 * Shows the "Me" tab: the signed-in user's avatar, nickname and balance, or defaults when nobody
 * is signed in, and sends taps on its entries to other screens. onCreateView inflates the layout
 * and binds views through ButterKnife. Each onResume reports the screen to GAUtil and calls
 * refresh, which reads the stored login from SPUtil and redraws the header. onClick reads the
 * login again on every tap, so entries that need an account send signed-out users to LoginActivity
 * instead.
 */
package com.renvonor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.FollowedActivity;
import com.renvonor.ui.activity.HistoryListActivity;
import com.renvonor.ui.activity.LiveSettingActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.SettingsActivity;
import com.renvonor.ui.activity.TaskActivity;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.activity.WebViewActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

public class MeFragment extends BaseFragment {

    @Bind(R.id.me_img_head_imgv)
    CircleImageView mAvatarImgv;

    @Bind(R.id.me_tv_login_register)
    TextView mLoginStatusTv;

    @Bind(R.id.me_tv_tyaccount)
    TextView mAccountTv;

    @Bind(R.id.me_live)
    LinearLayout meLive;

    /**
     * Login last read from SPUtil; null means nobody is signed in. refresh and every onClick
     * overwrite it, so it is never older than the last resume or tap.
     */
    private UserInfo mUserInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ty_main_me, container, false);
        // Binding must happen here, before onResume calls refresh, because showUserInfo writes to
        // the bound views.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GAUtil.sendScreen(getActivity().getApplication(),"Me");
        refresh();
    }

    /**
     * Public, so other code can redraw the header after the login changes; it needs the views
     * bound, since showUserInfo writes to them.
     */
    public void refresh() {
        mUserInfo = SPUtil.getUserLoginInfo(getActivity());
        showUserInfo();
    }

    private void showUserInfo() {
        if (mUserInfo != null) {
            // The avatar URL comes from ImageUtil.head, built from the user's head image, id and
            // the fixed "B" argument.
            ImageUtil.loadImageByUrl(mAvatarImgv,
                    ImageUtil.head(getActivity(), mUserInfo.getHeadimg(), mUserInfo.getId(), "B"));
            mLoginStatusTv.setText(mUserInfo.getNickname());
            // Concatenating with "" turns the money value into text whatever its numeric type; a
            // balance of 25 shows as "25".
            mAccountTv.setText("" + mUserInfo.getMoney());
        } else {
            // Signed-out state: default head image, the sign-in prompt in place of a nickname, and
            // "0" as the balance.
            mAvatarImgv.setImageResource(R.mipmap.ty_me_default_head_sculpture);
            mLoginStatusTv.setText(getResources().getString(R.string.txt_sign_in));
            mAccountTv.setText("0");
        }
    }

    @OnClick(
            {R.id.me_live, R.id.me_task, R.id.me_history, R.id.me_setting, R.id.me_followed, R.id.me_faq,
                    R.id.me_chargeview, R.id.me_img_head_imgv})
    public void onClick(View view) {
        // Read again here instead of relying on the value from onResume, so a login or logout made
        // since then decides which branch runs.
        mUserInfo = SPUtil.getUserLoginInfo(getActivity());
        // Live settings, settings and FAQ open without a login check; the other entries fall back
        // to LoginActivity when mUserInfo is null.
        if (view.getId() == R.id.me_live) {
            startActivity(new Intent(getActivity(), LiveSettingActivity.class));
        } else if (view.getId() == R.id.me_task) {
            if (mUserInfo == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent it = new Intent(getActivity(), TaskActivity.class);
                startActivity(it);
            }
        } else if (view.getId() == R.id.me_history) {
            if (mUserInfo != null) {
                startActivity(new Intent(getActivity(), HistoryListActivity.class));
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivity(it);
            }
        } else if (view.getId() == R.id.me_setting) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (view.getId() == R.id.me_img_head_imgv) {
            if (mUserInfo == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                Intent it = new Intent(getActivity(), UserInfoActivity.class);
                // The profile and followed screens both receive the user id under the extra key
                // "intent_extra_userid".
                it.putExtra("intent_extra_userid", mUserInfo.getId());
                startActivity(it);
            }
        } else if (view.getId() == R.id.me_followed) {
            if (mUserInfo != null) {
                Intent it = new Intent(getActivity(), FollowedActivity.class);
                it.putExtra("intent_extra_userid", mUserInfo.getId());
                startActivity(it);
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivity(it);
            }
        } else if (view.getId() == R.id.me_chargeview) {
            if (mUserInfo != null) {
                // Recharge goes through PaymentUtil with the host activity, not through an Intent
                // started here.
                PaymentUtil.payment(getActivity());
            } else {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivity(it);
            }
        } else if (view.getId() == R.id.me_faq) {
            // FAQ opens WebViewActivity, passing the title and the URL from a string resource as
            // extras.
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            it.putExtra("title", "FAQ");
            it.putExtra("url", getString(R.string.faq_url));
            startActivity(it);
        }
    }


}
