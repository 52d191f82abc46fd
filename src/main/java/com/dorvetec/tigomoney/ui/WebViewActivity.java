/*
 * Loads one URL into a WebView and hides the loading bar once a page finishes. JavaScript is
 * enabled only when the flags extra is an EnumSet that contains JAVASCRIPT; a missing flags extra
 * leaves it off.
 */
package com.dorvetec.tigomoney.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvetec.tigomoney.R;

import java.util.EnumSet;

/**
 * Shows the page at the KEY_URL extra; KEY_FLAGS holds the features to enable.
 */
public class WebViewActivity extends BaseActivity {

    public enum Feature {
        JAVASCRIPT
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        View loadingBar = findViewById(R.id.webview_loading_bar);
        WebView webView = findViewById(R.id.webview);

        EnumSet<Feature> flags = (EnumSet<Feature>) getIntent().getSerializableExtra("com.dorvetec.tigomoney.KEY_FLAGS");
        webView.getSettings().setJavaScriptEnabled(flags != null && flags.contains(Feature.JAVASCRIPT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page that finishes, including later navigations;
                // hiding a bar that is already hidden changes nothing.
                loadingBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("com.dorvetec.tigomoney.KEY_URL"));
    }
}
