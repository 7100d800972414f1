/*
 * Shows another user's profile or one's own, loaded in stages. onCreate reads the user id and
 * compares it with the stored login to set isOwn, then calls loadUser. Only once that user is
 * found does loadUser start separate requests for fan and following counts, follow state, live
 * room, album and bought goods, and each fills its own views when it returns. Follow, album add
 * and album delete run under mProgressDialog with the shared networkError handler, and on success
 * they reload the part they changed. Results from profile editing, image picking and login come
 * back through onActivityResult, told apart by the three request codes.
 */
package com.renvonor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.adapter.MyCarAdapter;
import com.renvonor.adapter.MyVIPAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.http.HttpService;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.renvonor.util.UnitUtil;
import com.synolia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A user's profile, started with "intent_extra_userid" (Integer): avatar, name, level, fan and
 * following counts, and the ways to their fans, moments, album, VIPs, cars and, while they are
 * live, their room. Another user can be followed and unfollowed; one's own profile can be edited
 * and gets album photos added (a long press deletes one).
 */
public class UserInfoActivity extends BaseActivity implements LoadingView.LoadingViewListener {
    /**
     * Request codes that onActivityResult uses to tell the profile editor, the image picker and
     * the login screen apart.
     */
    private static final int REQUEST_PROFILE = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_LOGIN = 3;

    /**
     * Id of the shown user, read from the intent; every query on this page is made for it.
     */
    private Integer userId;
    /**
     * Set by showUser and passed on to the moments screen.
     */
    private UserInfo mUserInfo;
    /**
     * Null when nobody is signed in; it is read again from storage after a login returns
     * RESULT_OK.
     */
    private UserInfo mLoginInfo;
    /**
     * True only when a login exists and its id equals userId. It turns on the edit button, album
     * adding and long-press delete, and it stops the follow-state query.
     */
    private boolean isOwn;
    /**
     * The follow state last shown; clickFollow reads it to choose between follow and unfollow.
     */
    private boolean followed;
    /**
     * Set only when loadRoom finds the user on air, at the same moment the room button is made
     * visible.
     */
    private RoomInfo mRoomInfo;
    /**
     * Thumbnails in mAlbumLlay hold indexes into this list, so loadAlbum replaces it as a whole
     * and the thumbnails are rebuilt right after.
     */
    private List<AlbumInfo> albums = new ArrayList<>();

    private NavigationBar mNavBar;
    private LoadingView mLoadingView;
    private CircleImageView mAvatarImgv;
    private TextView mNameTv;
    private ImageView mLevelImgv;
    private TextView mFansTv;
    private TextView mFollowingTv;
    private Button mFollowBtn;
    private Button mRoomBtn;
    private LinearLayout mAlbumLlay;
    private LinearLayout mVipLlay;
    private LinearLayout mCarLlay;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        mLoginInfo = SPUtil.getUserLoginInfo(this);
        isOwn = mLoginInfo != null && mLoginInfo.getId().equals(userId);
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a follow or album change is in
        // flight; each result handler closes it instead.
        mProgressDialog.setCancelable(false);

        mNavBar = (NavigationBar) findViewById(R.id.userinfo_nav_bar);
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.userinfo_ldv);
        mLoadingView.setLoadingViewListener(this);
        mAvatarImgv = (CircleImageView) findViewById(R.id.userinfo_avatar);
        mNameTv = (TextView) findViewById(R.id.userinfo_name);
        mLevelImgv = (ImageView) findViewById(R.id.userinfo_level);
        mFansTv = (TextView) findViewById(R.id.userinfo_fans);
        mFollowingTv = (TextView) findViewById(R.id.userinfo_following);
        mFollowBtn = (Button) findViewById(R.id.userinfo_follow);
        mRoomBtn = (Button) findViewById(R.id.userinfo_room);
        mAlbumLlay = (LinearLayout) findViewById(R.id.userinfo_album);
        mVipLlay = (LinearLayout) findViewById(R.id.userinfo_vips);
        mCarLlay = (LinearLayout) findViewById(R.id.userinfo_cars);

        // The edit button and the album add control appear only on one's own profile.
        if (isOwn) {
            mNavBar.operateBtn.setText(R.string.userinfo_edit);
            mNavBar.operateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(UserInfoActivity.this, ProfileActivity.class), REQUEST_PROFILE);
                }
            });
            findViewById(R.id.userinfo_album_add).setVisibility(View.VISIBLE);
        } else if (mLoginInfo == null) {
            mFollowBtn.setVisibility(View.VISIBLE); // a tap asks to sign in; signed in, it shows with the follow state
        }
        loadUser();
    }

    /**
     * The loading view's retry repeats the whole staged load.
     */
    @Override
    public void clickTryAgain() {
        loadUser();
    }

    /**
     * The user first; the rest of the page loads once they are known.
     */
    private void loadUser() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {
                        // The user counts as found only when the response succeeds and its list is
                        // non-empty. Anything else, including an empty list for an unknown id,
                        // turns the loading view into its error view with a retry.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            mLoadingView.setVisibility(View.GONE);
                            showUser(resp.getRecord().get(0));
                            // These six loads start together and may finish in any order, since
                            // each writes only its own views.
                            loadCount(userId, null, mFansTv, R.string.userinfo_fans);
                            loadCount(null, userId, mFollowingTv, R.string.userinfo_following);
                            loadFollowStatus();
                            loadRoom();
                            loadAlbum();
                            loadGoods();
                        } else {
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mLoadingView.showErrorView();
                    }
                }));
    }

    /**
     * Also called with the edited profile that ProfileActivity returns, so it replaces mUserInfo
     * and redraws every header field it owns.
     */
    private void showUser(UserInfo userInfo) {
        mUserInfo = userInfo;
        mNavBar.titleTv.setText(userInfo.getNickname());
        mNameTv.setText(userInfo.getNickname());
        ImageUtil.loadImageByUrl(mAvatarImgv, ImageUtil.head(this, userInfo.getHeadimg(), userInfo.getId(), "A"));
        ImageUtil.loadImageByUrl(mLevelImgv, ImageUtil.userLvl(this, userInfo.getLevel()));
    }

    /**
     * Shows the number of follows of the room roomId (the user's fans) or by the user fanId
     * (whom the user follows).
     */
    private void loadCount(Integer roomId, Integer fanId, final TextView countTv, final int textId) {
        // The leading and trailing 1 are passed as they stand. The response's recordSum is
        // formatted into the string resource textId.
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowSum(1, roomId, fanId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp>() {
                    @Override
                    public void call(QueryResp resp) {
                        // A failed response leaves the previous count text; errors are only
                        // logged.
                        if (resp.isSucc()) {
                            countTv.setText(getString(textId, resp.getRecordSum()));
                        }
                    }
                }, logError));
    }

    private void loadFollowStatus() {
        // There is no follow state to show for oneself or when nobody is signed in.
        if (isOwn || mLoginInfo == null) {
            return;
        }
        // This is the same count query as loadCount, with both room and fan set, so a positive sum
        // means the signed-in user follows this user. For example, a recordSum of "1" shows the
        // unfollow text, while "0" or a blank value shows follow.
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowSum(1, userId, mLoginInfo.getId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp>() {
                    @Override
                    public void call(QueryResp resp) {
                        if (resp.isSucc()) {
                            showFollowed(StringUtils.isNotBlank(resp.getRecordSum()) && Integer.valueOf(resp.getRecordSum()) > 0);
                        }
                    }
                }, logError));
    }

    private void showFollowed(boolean followed) {
        // Stores the state before changing the text. It always makes the button visible, which is
        // how a signed-in visitor first sees it.
        this.followed = followed;
        mFollowBtn.setText(followed ? R.string.userinfo_unfollow : R.string.userinfo_follow);
        mFollowBtn.setVisibility(View.VISIBLE);
    }

    public void clickFollow(View view) {
        // When signed out, the tap opens login instead; the follow state is loaded once login
        // returns OK.
        if (mLoginInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return;
        }
        mProgressDialog.show();
        HttpService service = HttpApi.getInstance().getService();
        // The current state picks the call: if already followed, unfollow; otherwise follow.
        Observable<SimpResp<Integer>> request = followed ? service.unfollow(userId) : service.follow(userId);
        compositeSubscription.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<Integer>>() {
                    @Override
                    public void call(SimpResp<Integer> resp) {
                        // The dialog closes on any response; networkError closes it on failure.
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            // The state is flipped first, so the lines below see the new value.
                            // followed is true only after a follow, so the analytics action and
                            // the ParseUtil.subscribe call match the change just made.
                            showFollowed(!followed);
                            GAUtil.sendEvents(getApplication(), Category.Follow, followed ? Action.SUBSCRIBED : Action.UNSUBSCRIBED);
                            if (followed) {
                                ParseUtil.subscribe(userId);
                            }
                            // The fan count changed with this action, so it is fetched again.
                            loadCount(userId, null, mFansTv, R.string.userinfo_fans);
                        } else {
                            // Shows the server's message and, if the session expired, opens login.
                            showFailure(resp);
                        }
                    }
                }, networkError));
    }

    /**
     * The user's room, shown while they are live (a room's time is 0 when it is off air).
     */
    private void loadRoom() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryOnline(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<RoomInfo>>() {
                    @Override
                    public void call(SimpResp<RoomInfo> resp) {
                        // A null record or a time of 0 means off air, and the room button stays
                        // hidden.
                        if (resp.isSucc() && resp.getRecord() != null && resp.getRecord().getTime() != 0) {
                            mRoomInfo = resp.getRecord();
                            mRoomBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, logError));
    }

    public void clickRoom(View view) {
        Room.enter(this, mRoomInfo);
    }

    public void clickFans(View view) {
        Intent it = new Intent(this, FollowerActivity.class);
        // The fans screen gets the same extra key and id this activity was started with.
        it.putExtra("intent_extra_userid", userId);
        startActivity(it);
    }

    public void clickMoments(View view) {
        Intent it = new Intent(this, MomentsActivity.class);
        // Passes the whole user object that showUser last stored, under its own extra key.
        it.putExtra("intent_extra_userinfo", mUserInfo);
        startActivity(it);
    }

    private void loadAlbum() {
        // The three leading numbers are passed as they stand. A successful response replaces
        // albums outright and redraws the row; failures are only logged.
        compositeSubscription.add(HttpApi.getInstance().getService().queryAlbum(-1, 0, 0, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AlbumInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AlbumInfo>> resp) {
                        if (resp.isSucc()) {
                            albums = resp.getRecord();
                            showAlbum();
                        }
                    }
                }, logError));
    }

    /**
     * One thumbnail per photo, its index under tag key 10. A tap shows the album full screen.
     */
    private void showAlbum() {
        // Rebuilt from scratch each time, so the index stored on each thumbnail always matches its
        // position in albums.
        mAlbumLlay.removeAllViews();
        int size = UnitUtil.dip2px(this, 80);
        for (int i = 0; i < albums.size(); i++) {
            ImageView photo = new ImageView(this);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtil.loadImageByUrl(photo, albumUri(albums.get(i)));
            // One long-press listener is shared by all thumbnails, so it finds the photo through
            // this stored index rather than through a captured variable.
            TagHelper.setTag(photo, 10, i);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap does not pass its own index; AlbumActivity receives every photo's
                    // URI in album order.
                    ArrayList<String> uris = new ArrayList<>();
                    for (AlbumInfo album : albums) {
                        uris.add(albumUri(album));
                    }
                    Intent it = new Intent(UserInfoActivity.this, AlbumActivity.class);
                    it.putStringArrayListExtra("intent_extra_image_uris", uris);
                    startActivity(it);
                }
            });
            // Only the owner gets the long-press delete.
            if (isOwn) {
                photo.setOnLongClickListener(deleteAlbumListener);
            }
            mAlbumLlay.addView(photo, new LinearLayout.LayoutParams(size, size));
        }
    }

    private String albumUri(AlbumInfo album) {
        // Thumbnails and the full-screen list use the same URI, built from the resource name,
        // userId and "D".
        return ImageUtil.album(this, album.getResource(), userId, "D");
    }

    /**
     * Shared by every thumbnail of one's own album. Returning true consumes the long press, so the
     * tap listener does not fire as well.
     */
    private View.OnLongClickListener deleteAlbumListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The album entry is captured now, so the delete targets the pressed photo even if
            // albums is replaced while the dialog is open.
            final AlbumInfo album = albums.get((Integer) TagHelper.getTag(view, 10));
            new AlertDialog.Builder(UserInfoActivity.this)
                    .setMessage(R.string.userinfo_delete_album)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialog.show();
                            // On success, albumChanged reloads the album, which rebuilds the
                            // thumbnails and their indexes.
                            compositeSubscription.add(HttpApi.getInstance().getService().deleteAlbum(album.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(albumChanged(Category.Delete_Album), networkError));
                        }
                    }).show();
            return true;
        }
    };

    public void clickAddAlbum(View view) {
        // The picked image's path comes back through onActivityResult when the result code is
        // PICK_SUCCESS.
        startActivityForResult(new Intent(this, PickImageActivity.class), REQUEST_PICK);
    }

    /**
     * Uploads the picked copy, then adds the stored file to the album and drops the copy.
     */
    private void addAlbum(String path) {
        // There are two steps: the upload returns a stored name as its record, and addAlbum then
        // registers that name. The dialog stays up across both.
        mProgressDialog.show();
        final File file = new File(path);
        // The file is sent as a multipart part named "file", carrying its own file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        compositeSubscription.add(HttpApi.getInstance().getUploadService().uploadFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<String>>() {
                    @Override
                    public void call(SimpResp<String> resp) {
                        if (resp.isSucc()) {
                            // The local copy is deleted once the upload succeeds, before the album
                            // call; if the upload fails, the copy is kept.
                            file.delete();
                            compositeSubscription.add(HttpApi.getInstance().getService().addAlbum(resp.getRecord())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(albumChanged(Category.Add_Album), networkError));
                        } else {
                            // On this path the dialog is closed here; on success, albumChanged
                            // closes it after the second call.
                            mProgressDialog.cancel();
                            showFailure(resp);
                        }
                    }
                }, networkError));
    }

    /**
     * Builds the success handler shared by adding and deleting; the two differ only in the
     * analytics category.
     */
    private Action1<BaseResp> albumChanged(final Category category) {
        return new Action1<BaseResp>() {
            @Override
            public void call(BaseResp resp) {
                mProgressDialog.cancel();
                if (resp.isSucc()) {
                    GAUtil.sendEvents(getApplication(), category, Action.SUCCESS);
                    loadAlbum();
                } else {
                    showFailure(resp);
                }
            }
        };
    }

    /**
     * The VIPs and cars the user has bought, two to a row.
     */
    private void loadGoods() {
        HttpService service = HttpApi.getInstance().getService();
        // The VIP and car queries run side by side and fill separate rows.
        compositeSubscription.add(service.queryOrderedVIP(-1, "VIP", userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserOrderedInfo<UserVIPInfo>>>>() {
                    @Override
                    public void call(QueryResp<List<UserOrderedInfo<UserVIPInfo>>> resp) {
                        if (resp.isSucc()) {
                            fill(mVipLlay, new MyVIPAdapter(UserInfoActivity.this, goods(resp.getRecord())));
                        }
                    }
                }, logError));
        compositeSubscription.add(service.queryOrderedCar(-1, "CAR", userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserOrderedInfo<CarInfo>>>>() {
                    @Override
                    public void call(QueryResp<List<UserOrderedInfo<CarInfo>>> resp) {
                        if (resp.isSucc()) {
                            fill(mCarLlay, new MyCarAdapter(UserInfoActivity.this, goods(resp.getRecord())));
                        }
                    }
                }, logError));
    }

    /**
     * Unwraps each order to its goods, keeping their order; for example, two VIP orders give a
     * two-item list for the adapter.
     */
    private static <T> List<T> goods(List<UserOrderedInfo<T>> orders) {
        List<T> goods = new ArrayList<>();
        for (UserOrderedInfo<T> order : orders) {
            goods.add(order.getGoods());
        }
        return goods;
    }

    /**
     * The rows of the adapter, laid out one under another (the page scrolls as a whole).
     */
    private void fill(LinearLayout layout, BaseAdapter adapter) {
        // Clearing first keeps a refill from adding duplicates. Each row is made with no recycled
        // view, since a LinearLayout holds every row at once.
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }

    /**
     * Used for every server-side refusal of a user action. An expired session also opens login,
     * whose OK result reloads the follow state.
     */
    private void showFailure(BaseResp resp) {
        ToastHelper.showToast(this, resp.getReturnMsg());
        if (resp.isSessionExpired()) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }
    }

    /**
     * For background loads: failures only go to the log, and the page keeps what it already shows.
     */
    private Action1<Throwable> logError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Logger.e("", throwable);
        }
    };

    /**
     * For user actions: it also closes the progress dialog, which the user cannot dismiss, and
     * tells the user what happened.
     */
    private Action1<Throwable> networkError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Logger.e("", throwable);
            mProgressDialog.cancel();
            ToastHelper.showToast(UserInfoActivity.this, "Network error!");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks both the request code and the result, so a cancelled screen changes
        // nothing.
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_OK) {
            // ProfileActivity hands back the edited user under the same key used for moments; only
            // the header is redrawn.
            showUser((UserInfo) data.getSerializableExtra("intent_extra_userinfo"));
        } else if (requestCode == REQUEST_PICK && resultCode == PickImageActivity.PICK_SUCCESS) {
            addAlbum(data.getStringExtra(PickImageActivity.FILE_PATH));
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            // The login is read again from storage and only the follow state is reloaded; isOwn
            // keeps the value set in onCreate.
            mLoginInfo = SPUtil.getUserLoginInfo(this);
            loadFollowStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen on every resume, including returns from the screens started here.
        GAUtil.sendScreen(getApplication(), "User Info");
    }
}
