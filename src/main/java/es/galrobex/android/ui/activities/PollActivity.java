/*
 * Shows a poll page in a web view, reusing the online store layout. onCreate loads the URL from
 * the extra "pollUrl" with JavaScript on, locks the screen to portrait and titles the toolbar. The
 * progress bar is shown at start, and a PollLoadingRunnable built from the activity is posted to
 * run after 4000 ms. The static hideLoading is the entry point for hiding the bar again.
 */
package es.galrobex.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import unnamed.BaseFilterActivity;
import unnamed.PollLoadingRunnable;
import unnamed.PollWebViewClient;

public class PollActivity extends BaseFilterActivity {

  @Bind(R.id.loading) public ProgressBar mLoading;
  private WebView webView;
  private Toolbar toolbar;

  public static void hideLoading(PollActivity activity) {
    activity.toggleLoading(false);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_online_store);
    ButterKnife.bind(this);
    // Portrait is forced on every device, with no tablet check.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    webView = (WebView) findViewById(R.id.onlineStore_webView);
    // The web view client is given the activity.
    webView.setWebViewClient(new PollWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);

    String pollUrl = getIntent().getStringExtra("pollUrl");
    webView.loadUrl(pollUrl);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    setSupportActionBar(toolbar);
    toolbar.setTitle(getString(R.string.poll_title));

    toggleLoading(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  /**
   * Passing true shows the bar and schedules the runnable 4 seconds later. Passing false only
   * hides the bar and does not cancel a pending runnable.
   */
  private void toggleLoading(boolean shouldShow) {
    if (shouldShow) {
      mLoading.setVisibility(View.VISIBLE);
      new Handler().postDelayed(new PollLoadingRunnable(this), 4000);
    } else {
      mLoading.setVisibility(View.GONE);
    }
  }
}
