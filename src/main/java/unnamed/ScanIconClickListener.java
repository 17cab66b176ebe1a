package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.LoyaltyCardEditActivity;

/** The bound click of LoyaltyCardEditActivity (scan icon): calls its {@code onScanClick()}. */
public class ScanIconClickListener extends DebouncingOnClickListener {
    private final LoyaltyCardEditActivity target;

    public ScanIconClickListener(Object binder, LoyaltyCardEditActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onScanClick();
    }
}
