package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.LoyaltyCardEditActivity;

/** The bound click of LoyaltyCardEditActivity (code field's layout): calls its {@code onCodeClick()}. */
public class CodeLayoutClickListener extends DebouncingOnClickListener {
    private final LoyaltyCardEditActivity target;

    public CodeLayoutClickListener(Object binder, LoyaltyCardEditActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onCodeClick();
    }
}
