package unnamed;

import android.view.View;

import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.fragment.MyListEditorActivity;

import java.util.Collections;

/**
 * The save button of MyListEditorActivity: tracks "viewer"/"ADD_LIST" (label CST for a customer,
 * NCST otherwise, none when unknown) and saves the memo the editor holds.
 */
public final class EditorClickListener implements View.OnClickListener {
    private final MyListEditorActivity activity;

    public EditorClickListener(MyListEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Boolean customer = MyListEditorActivity.getCustomer(activity);
        if (customer != null) {
            Event.sendInternal(activity, "ADD_LIST", "viewer", Collections.singletonList(customer ? "CST" : "NCST"));
        } else {
            Event.sendInternal(activity, "ADD_LIST", "viewer");
        }
        MyListEditorActivity.saveMemo(activity, MyListEditorActivity.getMemoValues(activity));
    }
}
