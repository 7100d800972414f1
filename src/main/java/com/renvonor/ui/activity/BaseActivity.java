/*
 * Subclasses supply only the layout id; by the time their own onCreate continues after calling
 * super, the views are set and bound.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: sets the layout of getLayoutResId(), binds it with ButterKnife, and
 * ends the screen's requests when it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Requests started by the screen; unsubscribed in onDestroy so no callback reaches a dead
     * screen.
     */
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Set in onDestroy; read by worker threads too.
     */
    protected volatile boolean isDestroy;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Binding needs the content view in place, so setContentView must come first.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Set first, so a worker that checks it sees the screen as gone before any teardown runs.
        isDestroy = true;
        // Once unsubscribed, the composite immediately unsubscribes anything added later, so late
        // requests do not keep running.
        compositeSubscription.unsubscribe();
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
