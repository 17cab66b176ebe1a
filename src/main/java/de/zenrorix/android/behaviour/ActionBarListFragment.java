package de.zenrorix.android.behaviour;

import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;

/**
 * A support ListFragment hosted by an ActionBarActivity.
 */
public class ActionBarListFragment extends ListFragment {

    public ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) getActivity();
    }
}
