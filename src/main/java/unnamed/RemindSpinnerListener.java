package unnamed;

import android.view.View;
import android.widget.AdapterView;

import es.galrobex.android.fragment.MyListEditorActivity;

/**
 * The reminder spinner of MyListEditorActivity: choosing another entry than the preselected one
 * raises the editor's flag, so saving stores the choice as the default reminder days.
 */
public final class RemindSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final MyListEditorActivity activity;

    public RemindSpinnerListener(MyListEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != MyListEditorActivity.getSelectedPosition()) {
            MyListEditorActivity.markImageChanged(activity);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
