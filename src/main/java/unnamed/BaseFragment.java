package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the older layer's tab fragments: a support-library Fragment (hosted by the old home
 * screen's support FragmentManager) that keeps its host activity while attached.
 */
public class BaseFragment extends Fragment {
    protected AppCompatActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }
}
