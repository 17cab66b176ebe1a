/*
 * Connects GeoSpotMapActivity to its views. It looks up the four check boxes and the historic
 * button under a root view, stores the check boxes in the activity's public fields and attaches
 * click listeners. The check box listeners call checkClick and the button's listener calls
 * historicClick. unbind reverses every step and may run only once.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class GeoSpotMapActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private GeoSpotMapActivity target;

    /**
     * Each clicked view is kept so that unbind can detach its listener.
     */
    private View checkStoresView;

    private View checkSpotsView;

    private View checkStepsView;

    private View offlineView;

    private View historicView;

    @UiThread
    public GeoSpotMapActivity_ViewBinding(GeoSpotMapActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set; the
        // activity calls setContentView before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GeoSpotMapActivity_ViewBinding(final GeoSpotMapActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent, and the description string names the field
        // and method affected.
        view = Utils.findRequiredView(source, R.id.check_stores, "field 'mStoresCheckbox' and method 'checkClick'");
        target.mStoresCheckbox = Utils.castView(view, R.id.check_stores, "field 'mStoresCheckbox'", CheckBox.class);
        checkStoresView = view;
        // The debouncing listener filters rapid repeated clicks before they reach checkClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.check_spots, "field 'mSpotsCheckbox' and method 'checkClick'");
        target.mSpotsCheckbox = Utils.castView(view, R.id.check_spots, "field 'mSpotsCheckbox'", CheckBox.class);
        checkSpotsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.check_steps, "field 'mStepsCheckbox' and method 'checkClick'");
        target.mStepsCheckbox = Utils.castView(view, R.id.check_steps, "field 'mStepsCheckbox'", CheckBox.class);
        checkStepsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.offline, "field 'mOfflineCheckbox' and method 'checkClick'");
        target.mOfflineCheckbox = Utils.castView(view, R.id.offline, "field 'mOfflineCheckbox'", CheckBox.class);
        offlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkClick();
            }
        });
        // The historic button is bound for its click only; the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.historic, "method 'historicClick'");
        historicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.historicClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GeoSpotMapActivity target = this.target;
        // A second unbind is rejected instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the views, so a later call hits the check above.
        this.target = null;

        target.mStoresCheckbox = null;
        target.mSpotsCheckbox = null;
        target.mStepsCheckbox = null;
        target.mOfflineCheckbox = null;

        // Removing the listeners drops their references to the activity, and nulling the fields
        // releases the views.
        checkStoresView.setOnClickListener(null);
        checkStoresView = null;
        checkSpotsView.setOnClickListener(null);
        checkSpotsView = null;
        checkStepsView.setOnClickListener(null);
        checkStepsView = null;
        offlineView.setOnClickListener(null);
        offlineView = null;
        historicView.setOnClickListener(null);
        historicView = null;
    }
}
