package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the older layer's tab fragments: a support-library Fragment (hosted by the old home
 * screen's support FragmentManager).
 */
public class BaseFragment extends Fragment {
}
