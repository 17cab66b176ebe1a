/*
 * Full-screen web view for an online shop. onCreate loads the trimmed URL from the extra
 * "onlineShopLink" with JavaScript, wide viewport and zoom controls enabled. It titles the toolbar
 * by whether the current country is the default one. Download and page events go to an
 * OnlineStoreDownloadListener and an OnlineStoreWebViewClient, each given the activity. The static
 * hideLoading hides the progress bar.
 */
package es.galrobex.android.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;

import unnamed.BaseFilterActivity;
import unnamed.CountryCodes;
import unnamed.OnlineStoreDownloadListener;
import unnamed.OnlineStoreWebViewClient;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;

public class OnlineStoreActivity extends BaseFilterActivity {

  @Bind(R.id.onlineStore_webView) WebView webView;
  @Bind(R.id.toolbar) Toolbar mToolBar;
  @Bind(R.id.loading) ProgressBar mLoading;

  /**
   * GONE removes the progress bar from the layout as well as hiding it.
   */
  public static void hideLoading(OnlineStoreActivity activity) {
    activity.mLoading.setVisibility(View.GONE);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_online_store);
    ButterKnife.bind(this);

    if (mLoading!=null)
    {
      // Tints the indeterminate spinner with the primary colour.
      mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
    }
    String onlineShopLink = getIntent().getStringExtra("onlineShopLink");

    // Looks the view up again by the same id that Butter Knife already bound.
    webView = (WebView) findViewById(R.id.onlineStore_webView);
    webView.setDownloadListener(new OnlineStoreDownloadListener(this));
    webView.setWebViewClient(new OnlineStoreWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.setWebViewClient(new OnlineStoreWebViewClient(this));
    // The extra is required: without it the URL is null and trim() throws.
    webView.loadUrl(onlineShopLink.trim());

    if (mToolBar != null) {
      mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      setSupportActionBar(mToolBar);
    }
    ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
      // The default country gets online_store_toolbar; any other country gets
      // online_store_it_toolbar.
      actionBar.setTitle(CountryCodes
.isDefaultCountry(this)
              ? R.string.online_store_toolbar
              : R.string.online_store_it_toolbar);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is reported as handled by returning true, but only home finishes the activity.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

}
