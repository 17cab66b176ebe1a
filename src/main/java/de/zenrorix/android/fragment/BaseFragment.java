/*
 * A support-library fragment whose attach hook only defers to its superclass.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
