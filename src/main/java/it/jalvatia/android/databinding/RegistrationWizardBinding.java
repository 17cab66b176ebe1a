/*
 * Resolves the registration_wizard layout's toolbar, step frame and loading container once, after
 * parentless inflation. The loading part is wrapped in LoadingLayout, which holds only the
 * container view.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;

/** View binding of layout registration_wizard, written as the view binding generator would; its loading part gets a binding of its own. */
public final class RegistrationWizardBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Toolbar toolbar;
    @NonNull public final FrameLayout stepContainer;
    @NonNull public final LoadingLayout loadingLayout;

    private RegistrationWizardBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.stepContainer = rootView.findViewById(R.id.step_container);
        // container_loading is passed as a plain View, so no cast is made and any view type is
        // accepted.
        this.loadingLayout = new LoadingLayout(rootView.findViewById(R.id.container_loading));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegistrationWizardBinding inflate(@NonNull LayoutInflater inflater) {
        return new RegistrationWizardBinding((LinearLayout) inflater.inflate(R.layout.registration_wizard, null, false));
    }

    public static final class LoadingLayout {
        @NonNull public final View containerLoading;

        LoadingLayout(@NonNull View root) {
            // No children are looked up, so callers reach the loading UI only through this view.
            containerLoading = root;
        }
    }
}
