/*
 * Wraps an already inflated BannerInfoView and exposes its info container and two text views, copy
 * and action, each found by id inside it. There is no inflate method, so the view has to be built
 * elsewhere and handed to bind.
 */
package it.jalvatia.android.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoView;

/** View binding of layout banner_info, written as the view binding generator would. */
public final class BannerInfoBinding implements ViewBinding {
    @NonNull private final BannerInfoView rootView;
    @NonNull public final BannerInfoView wrapContainer;
    @NonNull public final ConstraintLayout containerInfo;
    @NonNull public final TextView copy;
    @NonNull public final TextView action;

    private BannerInfoBinding(@NonNull BannerInfoView rootView) {
        this.rootView = rootView;
        // wrapContainer and the root are the same BannerInfoView.
        this.wrapContainer = rootView;
        this.containerInfo = rootView.findViewById(R.id.container_info);
        this.copy = rootView.findViewById(R.id.copy);
        this.action = rootView.findViewById(R.id.action);
    }

    @Override
    @NonNull
    public BannerInfoView getRoot() {
        return rootView;
    }

    /**
     * bind inflates nothing and runs each lookup once. Views added to the banner after this call
     * are not picked up by the fields.
     */
    @NonNull
    public static BannerInfoBinding bind(@NonNull BannerInfoView view) {
        return new BannerInfoBinding(view);
    }
}
