/*
 * onCreate sets the navigation bar's title from the "title" extra and makes the back button finish
 * the screen. It then loads the "url" extra into a WebView whose links stay inside it. No state is
 * kept beyond the views.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

/**
 * Shows the page of the "url" extra under the "title" extra (the FAQ and the home ads).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBar navBar = (NavigationBar) findViewById(R.id.webview_nav_bar);
        // A missing title extra leaves the title empty.
        navBar.titleTv.setText(getIntent().getStringExtra("title"));
        navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loads the extra as given. The back button always finishes the screen rather than
        // stepping back through the page's history.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
