/*
 * Inflates the flyer_web_view layout without a parent and keeps its root LinearLayout and the
 * WebView found in it. Callers can load content into webView and show getRoot().
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout flyer_web_view, written as the view binding generator would. */
public final class FlyerWebViewBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final LinearLayout rootLayout;
    @NonNull public final WebView webView;

    private FlyerWebViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // rootLayout is the very same object as rootView, the layout's root element.
        this.rootLayout = rootView;
        this.webView = rootView.findViewById(R.id.web_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FlyerWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return new FlyerWebViewBinding((LinearLayout) inflater.inflate(R.layout.flyer_web_view, null, false));
    }
}
