package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.CodeReaderActivity;

/** The bound click of CodeReaderActivity (manual entry button): calls its {@code onManualButtonClick()}. */
public class ManualButtonListener extends DebouncingOnClickListener {
    private final CodeReaderActivity target;

    public ManualButtonListener(Object binder, CodeReaderActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onManualButtonClick();
    }
}
