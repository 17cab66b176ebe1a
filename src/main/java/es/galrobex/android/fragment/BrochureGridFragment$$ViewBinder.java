/*
 * Binds a BrochureGridFragment to its inflated layout. bind looks up each required view by id,
 * casts it into the matching fragment field, and attaches click listeners to the floating location
 * text and the banner layout. unbind clears the same seven fields. findRequiredView fails with the
 * given description when an id is absent, so the layout must contain every id used here.
 */
package es.galrobex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

import unnamed.BannerClickListener;
import unnamed.FloatingLocationClickListener;

public class BrochureGridFragment$$ViewBinder<T extends BrochureGridFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mLoading = finder.castView((View) finder.findRequiredView(source, R.id.offers_loading, "field 'mLoading'"), R.id.offers_loading, "field 'mLoading'");
        View view;
        // A single lookup serves both the field and the click listener, so the listener and
        // mFloatingLocationText refer to the same view instance.
        view = (View) finder.findRequiredView(source, R.id.floating_location_text, "field 'mFloatingLocationText' and method 'onFloatingLocationClick'");
        target.mFloatingLocationText = finder.castView(view, R.id.floating_location_text, "field 'mFloatingLocationText'");
        view.setOnClickListener(new FloatingLocationClickListener(this, target));
        target.mBanner = finder.castView((View) finder.findRequiredView(source, R.id.ads_banner, "field 'mBanner'"), R.id.ads_banner, "field 'mBanner'");
        target.mBannerBackground = finder.castView((View) finder.findRequiredView(source, R.id.ads_banner_bg_img, "field 'mBannerBackground'"), R.id.ads_banner_bg_img, "field 'mBannerBackground'");
        target.mBannerIcon = finder.castView((View) finder.findRequiredView(source, R.id.ads_banner_icon, "field 'mBannerIcon'"), R.id.ads_banner_icon, "field 'mBannerIcon'");
        target.mBannerText = finder.castView((View) finder.findRequiredView(source, R.id.ads_banner_text, "field 'mBannerText'"), R.id.ads_banner_text, "field 'mBannerText'");
        target.mBannerButton = finder.castView((View) finder.findRequiredView(source, R.id.ads_banner_button, "field 'mBannerButton'"), R.id.ads_banner_button, "field 'mBannerButton'");
        ((View) finder.findRequiredView(source, R.id.ads_banner_layout, "method 'onBannerClick'")).setOnClickListener(new BannerClickListener(this, target));
    }

    /**
     * Only the fields are nulled. The click listeners attached in bind stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.mLoading = null;
        target.mFloatingLocationText = null;
        target.mBanner = null;
        target.mBannerBackground = null;
        target.mBannerIcon = null;
        target.mBannerText = null;
        target.mBannerButton = null;
    }
}
