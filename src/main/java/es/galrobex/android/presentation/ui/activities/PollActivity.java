/*
 * Shows an internal poll page in a portrait-locked WebView loaded from the "pollUrl" extra. The
 * progress bar is shown at startup and hidden either when a page finishes or when a runnable
 * posted after TIMEOUT runs. Every link the page follows is loaded back into the same WebView.
 */
package es.galrobex.android.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.base.BaseActivity;

import unnamed.HideProgressRunnable;

public class PollActivity extends BaseActivity {
  /**
   * Delay in milliseconds (4 seconds) before the posted runnable runs after the bar is shown.
   */
  private static final int TIMEOUT = 4000;
  @BindView(R.id.loading)
  public ProgressBar mLoading;

  private static void callSetLoading(PollActivity pollActivity, boolean b) {
    pollActivity.setLoading(b);
  }

  private void setLoading(boolean b) {
    if (b) {
      this.mLoading.setVisibility(View.VISIBLE);
      Handler handler = new Handler();
      // The runnable receives this activity and is posted on a Handler for the current thread, the
      // main thread when called from onCreate.
      handler.postDelayed(new HideProgressRunnable(this), TIMEOUT);
    } else {
      this.mLoading.setVisibility(View.GONE);
    }
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_webview);
    ButterKnife.bind(this);
    // Unlike the other screens, portrait is forced regardless of screen size.
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    WebView webView = this.findViewById(R.id.webview);
    webView.setWebViewClient(new PollActivity.myWebClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    // The extra is passed to loadUrl unchanged.
    webView.loadUrl(this.getIntent().getStringExtra("pollUrl"));
    Toolbar mToolBar = this.findViewById(R.id.toolbar);
    mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
    this.setSupportActionBar(mToolBar);
    mToolBar.setTitle(this.getString(R.string.internal_poll_title));
    // Called after the page load starts, so the bar is visible until onPageFinished or the
    // timeout.
    this.setLoading(true);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.onBackPressed();
    }

    return true;
  }

  public class myWebClient extends WebViewClient {
    public myWebClient() {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    /**
     * Every URL, whatever its scheme, is reloaded in this WebView and reported as handled.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }

    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Hides the bar through the static bridge, since setLoading is private to the outer class.
      PollActivity.callSetLoading(PollActivity.this, false);
    }
  }
}
