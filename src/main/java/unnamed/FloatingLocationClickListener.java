/*
 * Sends a debounced tap on the floating location control to the brochure grid fragment's
 * onFloatingLocationClick, so rapid repeat taps do not fire twice.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.fragment.BrochureGridFragment;

/** The bound click of BrochureGridFragment: calls its {@code onFloatingLocationClick()}. */
public class FloatingLocationClickListener extends DebouncingOnClickListener {
    private final BrochureGridFragment target;

    /**
     * Only the target fragment is kept; the binder argument is ignored.
     */
    public FloatingLocationClickListener(Object binder, BrochureGridFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onFloatingLocationClick();
    }
}
