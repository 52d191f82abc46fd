/*
 * Shows the page from EventLogger.getTigoIdUrl in a WebView with JavaScript enabled, hides the
 * loading bar once a page finishes, and lets the back key step through the WebView's history
 * before leaving the activity. When the page navigates to the app-link address, the link is handed
 * to AppLinkActivity and this activity closes.
 */
package com.dorvetec.tigomoney.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.ui.AppLinkActivity;
import com.dorvetec.tigomoney.ui.BaseActivity;

public class TigoIdWebViewActivity extends BaseActivity {

  private WebView webView;
  private ProgressBar loadingBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    loadingBar = findViewById(R.id.webview_loading_bar);
    webView = findViewById(R.id.webview);

    webView.setWebViewClient(new TigoIdWebClient());
    webView.setBackgroundColor(ContextCompat.getColor(this, R.color.tigo_blue));
    webView.loadUrl(EventLogger.getTigoIdUrl());
    webView.getSettings().setJavaScriptEnabled(true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private class TigoIdWebClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      loadingBar.setVisibility(View.GONE);
    }

    /**
     * Returns true for the app-link address, so the WebView doesn't load it, and passes the URL as
     * the intent data; every other URL returns false and loads in place.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // intercept the appLink when this url is loaded from the app-link host
      if (url != null && "links.example".equals(Uri.parse(url).getHost()) && url.contains("links.example/wallet-app?tigoid")) {
        Intent intent = new Intent(TigoIdWebViewActivity.this, AppLinkActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        finish();
        return true;
      }

      return false;
    }
  }
}
