/*
 * Shows a web page in a frameless dialog, with a progress bar while it loads and a close button.
 * newInstance puts the URL in the arguments, onCreate reads it into mUrl, and onCreateView loads
 * it, so onCreate has to run first. The WebViewClient drives the progress bar through
 * updateLoadingState: a page start shows it and a page finish hides it. Each start also schedules
 * a hide after TIMEOUT, so the bar goes away even if the page never finishes.
 */
package es.galrobex.android.presentation.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import es.galrobex.android.R;

public class SurveyFragment extends DialogFragment {

    /**
     * Milliseconds before the progress bar is hidden whether or not the page finished; 4000 is
     * four seconds.
     */
    private static final int TIMEOUT = 4000;
    private String mUrl;
    private WebView mWebView;
    private ImageButton mButton;
    private ProgressBar mProgressBar;

    public static SurveyFragment newInstance(String url) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True shows the bar and posts its own delayed hide, so two starts within four seconds give
     * two hides. False hides it at once. mProgressBar is set in onCreateView, and only the
     * WebViewClient calls this.
     */
    private void setLoading(boolean value) {
        if (value) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The Handler binds to the looper of the calling thread, so the delayed hide runs on
            // that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getProgressBar(SurveyFragment.this) != null) {
                        getProgressBar(SurveyFragment.this).setVisibility(View.GONE);
                    }
                }
            }, TIMEOUT);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // Reads the "url" key that newInstance writes, so the two keys must match.
        mUrl = getArguments().getString("url");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_view, container, false);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.loading_indicator);
        mWebView = (WebView)rootView.findViewById(R.id.webview);
        mWebView.loadUrl(mUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mButton = (ImageButton)rootView.findViewById(R.id.closeButton);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog() is null when the fragment is not shown as a dialog, so the button
                // does nothing then.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateLoadingState(SurveyFragment.this, false);
            }

            // Runs for each navigation in the WebView, so each one shows the bar again and
            // restarts the timeout.
            @Override  public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateLoadingState(SurveyFragment.this, true);
            }

        });
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        return rootView;
    }


    /**
     * Static pass-through to setLoading, used by the WebViewClient.
     */
    public static void updateLoadingState(SurveyFragment surveyFragment, boolean b) {
        surveyFragment.setLoading(b);
    }

    public static ProgressBar getProgressBar(SurveyFragment surveyFragment) {
        return surveyFragment.mProgressBar;
    }
}
