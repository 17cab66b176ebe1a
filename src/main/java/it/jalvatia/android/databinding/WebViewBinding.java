/*
 * Inflates the web_view layout with no parent and keeps its WebView and the included ad area. The
 * ad area is bound through IncludeWebAdBinding, so its ad container comes along.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout web_view, written as the view binding generator would. */
public final class WebViewBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final IncludeWebAdBinding adLayout;
    @NonNull public final WebView webView;

    private WebViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The ad_layout view is located in this root and handed to IncludeWebAdBinding.bind, which
        // requires it to be a FrameLayout.
        this.adLayout = IncludeWebAdBinding.bind(rootView.findViewById(R.id.ad_layout));
        this.webView = rootView.findViewById(R.id.web_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return new WebViewBinding((LinearLayout) inflater.inflate(R.layout.web_view, null, false));
    }
}
