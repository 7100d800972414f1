/*
 * Searches rooms by a typed key and keeps a search history. The screen switches between the
 * history list, shown while the field is touched or edited, and the result list, shown once
 * clickSearch runs from ENTER, a history row or a direct call. Each search stores the key in the
 * database, reloads the history from it, then queries the server on an IO thread. The result list
 * is filled on the main thread while the loading view shows progress, no data or an error. The
 * history footer clears all stored keys.
 */
package com.renvonor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.SearchHistoryAdapter;
import com.renvonor.adapter.SearchUserAdapter;
import com.renvonor.common.db.DBManager;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.SearchInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchUserActivity extends BaseActivity implements LoadingView.LoadingViewListener, AdapterView.OnItemClickListener {

    private ListView mSearchLv;
    private LoadingView mLoadingView;
    private ListView mHistoryLv;

    private SearchUserAdapter mAdapter;
    private SearchHistoryAdapter mHistoryAdapter;
    private EditText mSearchEdt;
    private View footerView;
    /**
     * Shared with mAdapter and refilled in place, so the adapter sees each new result.
     */
    private List<RoomInfo> rooms = new ArrayList<>();
    /**
     * History rows shared with mHistoryAdapter; reloaded from the database after each add, so they
     * follow the stored order.
     */
    private List<SearchInfo> mSearchInfos = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_search_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationBar mNavBar = (NavigationBar) findViewById(R.id.search_nav_bar);
        mNavBar.titleTv.setText("");
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchEdt = (EditText) findViewById(R.id.search_edt);
        mSearchLv = (ListView) findViewById(R.id.search_lv);
        // Image loading pauses while the result list scrolls or flings.
        mSearchLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mHistoryLv = (ListView) findViewById(R.id.search_history_lv);
        mLoadingView = (LoadingView) findViewById(R.id.search_ldv);
        footerView = LayoutInflater.from(this).inflate(R.layout.ty_user_search_footer, null);

        // Clears history in both the database and the list, then hides itself, since there is
        // nothing left to clear.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager.getInstance().searchDbHelper.deleteAll();
                mSearchInfos.clear();
                mHistoryAdapter.notifyDataSetChanged();
                footerView.setVisibility(View.GONE);
            }
        });
        // Added before setAdapter, which older ListView versions require; it starts hidden until
        // history exists.
        mHistoryLv.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        mAdapter = new SearchUserAdapter(SearchUserActivity.this, rooms);
        mSearchLv.setOnItemClickListener(this);
        mSearchLv.setAdapter(mAdapter);
        mLoadingView.setVisibility(View.GONE);

        // History is loaded once here; later changes come from clickSearch and the footer.
        mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());
        mHistoryAdapter = new SearchHistoryAdapter(SearchUserActivity.this, mSearchInfos);
        mHistoryLv.setOnItemClickListener(this);
        mHistoryLv.setAdapter(mHistoryAdapter);
        mSearchLv.setVisibility(View.GONE);
        mHistoryLv.setVisibility(View.VISIBLE);

        // Touching the field switches back to history. Returning false lets the touch still reach
        // the EditText for the cursor and keyboard.
        mSearchEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchLv.setVisibility(View.GONE);
                mHistoryLv.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if (mSearchInfos.size() > 0) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Any edit hides the results and shows history again; the same switch runs both before and
        // during each change.
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchLv.setVisibility(View.GONE);
                mHistoryLv.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if (mSearchInfos.size() > 0) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mSearchLv.setVisibility(View.GONE);
                mHistoryLv.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if (mSearchInfos.size() > 0) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // ENTER's key-down and key-up both come here; the key-up alone searches.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }

                    // 开始搜索
                    clickSearch(mSearchEdt);
                    // Returning true consumes ENTER (down and up), so it adds no new line to the
                    // field.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clearing the text fires the text watcher, which switches back to history.
     */
    public void clickDelete(View view) {
        mSearchEdt.setText("");
    }

    public void clickSearch(View view) {
        // An empty or all-space key is ignored.
        String key = mSearchEdt.getText().toString().trim();
        if ("".equals(key)) {
            return;
        }

        GAUtil.sendEvents(getApplication(), Category.Search, Action.CLICK, key);
        mSearchLv.setVisibility(View.VISIBLE);
        mHistoryLv.setVisibility(View.GONE);
        // The key is stored before the query is sent, so a search that fails still appears in
        // history.
        DBManager.getInstance().searchDbHelper.add(new SearchInfo(0, key));
        mSearchInfos.clear();
        mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());
        mHistoryAdapter.notifyDataSetChanged();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the window token of the view passed in, which is mSearchEdt
        // for ENTER and for history taps.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        search(key);
    }

    private void search(String key) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // The server call runs on an IO thread, and its result is handled on the main thread,
        // where views may be touched.
        compositeSubscription.add(HttpApi.getInstance().getService().search(-1, key, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RoomInfo>> resp) {
                        GAUtil.sendEvents(getApplication(), Category.Search, Action.CLICK);
                        if (resp.isSucc()) {
                            // Old results are replaced only on success; a failure leaves the
                            // previous rooms in the list behind the error view.
                            rooms.clear();
                            rooms.addAll(resp.getRecord());
                            mAdapter.notifyDataSetChanged();
                            // A list whose first entry is null counts as no data, the same as an
                            // empty list.
                            if (rooms != null && rooms.size() > 0 && rooms.get(0) != null) {
                                GAUtil.sendEvents(getApplication(), Category.Search, Action.SUCCESS);
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.showNotDataView();
                            }
                        } else {
                            ToastHelper.showToast(SearchUserActivity.this, resp.getReturnMsg());
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors thrown by the call itself end here, not in the failure branch
                        // above.
                        Logger.e("", throwable);
                        mLoadingView.showErrorView();
                    }
                }));
    }

    /**
     * A retry from the loading view runs the query again for the current text without adding it to
     * history.
     */
    @Override
    public void clickTryAgain() {
        String key = mSearchEdt.getText().toString().trim();
        if ("".equals(key)) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);

        search(key);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both lists share this listener, so the parent's id tells which one was tapped.
        if (parent.getId() == mSearchLv.getId()) {
            Room.enter(this, rooms.get(position));
        } else if (parent.getId() == mHistoryLv.getId()) {
            // History positions 0 to size-1 map straight to mSearchInfos; with 3 entries, position
            // 3 is the footer.
            if (position >= mSearchInfos.size()) {
                // footer row
                mHistoryAdapter.notifyDataSetChanged();
            } else {
                // setText first switches the screen to history through the watcher, then
                // clickSearch switches it to results; the cursor is placed after the key.
                mSearchEdt.setText(mSearchInfos.get(position).getSearchKey());
                mSearchEdt.setSelection(mSearchInfos.get(position).getSearchKey().length());
                clickSearch(mSearchEdt);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Search");
    }

}
