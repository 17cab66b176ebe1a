/*
 * Extends Butter Knife's debouncing listener, so rapid repeat taps are ignored; each accepted
 * click goes to the target fragment's onNewClick.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.fragment.FilterFragment;

/** The bound click of FilterFragment: calls its {@code onNewClick()}. */
public class NewClickListener extends DebouncingOnClickListener {
    private final FilterFragment target;

    public NewClickListener(Object binder, FilterFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onNewClick();
    }
}
