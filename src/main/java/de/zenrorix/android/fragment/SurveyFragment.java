/*
 * A platform DialogFragment whose content is a WebView that loads the url passed to newInstance.
 */
package de.zenrorix.android.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog with the brochure's survey page (the url the viewer handed back) in a WebView.
 */
public class SurveyFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    /**
     * The url goes into the arguments, which the framework keeps when it recreates the fragment,
     * so onCreateView can always read it there.
     */
    public static SurveyFragment newInstance(String url) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // JavaScript is enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
