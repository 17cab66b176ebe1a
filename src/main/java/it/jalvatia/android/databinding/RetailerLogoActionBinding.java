/*
 * Wraps a view whose children come from the retailer_logo_action layout. It exposes the logo frame
 * with its image, the title and a TextSwitcher subtitle. Only bind exists, so the caller inflates
 * the layout and passes in the view that holds it.
 */
package it.jalvatia.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout retailer_logo_action (the children of a RetailerLogoActionView), written as the view binding generator would. */
public final class RetailerLogoActionBinding implements ViewBinding {
    @NonNull private final View rootView;
    @NonNull public final LogoLayout logoLayout;
    @NonNull public final TextView textTitle;
    /**
     * A TextSwitcher animates between its two TextView children when its text is set.
     */
    @NonNull public final TextSwitcher textSubtitle;

    private RetailerLogoActionBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The logo_layout view must be a FrameLayout for the implicit cast. The logo image is then
        // searched inside that frame only.
        this.logoLayout = new LogoLayout(rootView.findViewById(R.id.logo_layout));
        this.textTitle = rootView.findViewById(R.id.text_title);
        this.textSubtitle = rootView.findViewById(R.id.text_subtitle);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static RetailerLogoActionBinding bind(@NonNull View view) {
        // Any view type is accepted as the root.
        return new RetailerLogoActionBinding(view);
    }

    /** The retailer's logo in its frame. */
    public static final class LogoLayout {
        @NonNull public final FrameLayout parentLogoLayout;
        @NonNull public final ImageView logoContainer;

        LogoLayout(@NonNull FrameLayout root) {
            this.parentLogoLayout = root;
            this.logoContainer = root.findViewById(R.id.logo_container);
        }
    }
}
