/*
 * Resolves the landing_flyer layout's views once, right after parentless inflation, and exposes
 * them as fields. These include plain Android widgets, a ComposeView that can host Compose
 * content, and app views such as BannerInfoView and EmptyStateView. All lookups run against the
 * root LinearLayout, so nested views are found at any depth.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView;
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoView;

/** View binding of layout landing_flyer, written as the view binding generator would. */
public final class LandingFlyerBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final FrameLayout topBannerAdvContainer;
    @NonNull public final FrameLayout topBannerAdv;
    @NonNull public final View topBannerBg;
    @NonNull public final BannerInfoView bannerInfo;
    @NonNull public final ComposeView composeView;
    @NonNull public final TextView savedItemsCount;
    @NonNull public final FrameLayout containerViewer;
    @NonNull public final ScrollView landingPagesScroll;
    @NonNull public final LinearLayout landingPages;
    @NonNull public final ProgressBar landingProgress;
    @NonNull public final EmptyStateView landingEmptyState;
    @NonNull public final FrameLayout productDetailsContainer;

    /**
     * findViewById searches the whole tree below the root, so each field is found however deeply
     * it is nested. Its generic return is cast here to each field's declared type.
     */
    private LandingFlyerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.topBannerAdvContainer = rootView.findViewById(R.id.top_banner_adv_container);
        this.topBannerAdv = rootView.findViewById(R.id.top_banner_adv);
        this.topBannerBg = rootView.findViewById(R.id.top_banner_bg);
        // bannerInfo is looked up by the wrap_container id, not by an id matching its name. The
        // implicit cast requires that view to be a BannerInfoView.
        this.bannerInfo = rootView.findViewById(R.id.wrap_container);
        this.composeView = rootView.findViewById(R.id.compose_view);
        this.savedItemsCount = rootView.findViewById(R.id.saved_items_count);
        this.containerViewer = rootView.findViewById(R.id.container_viewer);
        this.landingPagesScroll = rootView.findViewById(R.id.landing_pages_scroll);
        this.landingPages = rootView.findViewById(R.id.landing_pages);
        this.landingProgress = rootView.findViewById(R.id.landing_progress);
        this.landingEmptyState = rootView.findViewById(R.id.landing_empty_state);
        this.productDetailsContainer = rootView.findViewById(R.id.product_details_container);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LandingFlyerBinding inflate(@NonNull LayoutInflater inflater) {
        // The parentless inflate leaves the root's layout_ attributes unapplied, and the caller
        // must attach getRoot() itself. The cast needs a LinearLayout root element.
        return new LandingFlyerBinding((LinearLayout) inflater.inflate(R.layout.landing_flyer, null, false));
    }
}
