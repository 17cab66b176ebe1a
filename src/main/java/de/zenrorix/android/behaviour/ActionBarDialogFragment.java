package de.zenrorix.android.behaviour;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

/**
 * A support DialogFragment hosted by an ActionBarActivity.
 */
public class ActionBarDialogFragment extends DialogFragment {

    public ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) getActivity();
    }
}
