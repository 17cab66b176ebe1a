/*
 * Fills three text views from a Mall the caller assigns to the public field. reload may run before
 * or after the view exists, and onViewCreated calls it again so a mall set early still shows.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;

/** The mall's information tab: its name, address and city. */
public class MallInfoFragment extends Fragment {
    public int page;
    public Mall mall;

    /** Shows the mall's information again, once the view exists. */
    public void reload() {
        View view = getView();
        // Returns quietly with no view yet or no mall, so the caller may set the mall and call
        // reload in either order.
        if (view == null || mall == null) return;
        ((TextView) view.findViewById(R.id.mall_info_name)).setText(mall.getName());
        ((TextView) view.findViewById(R.id.mall_info_address)).setText(mall.getAddress());
        ((TextView) view.findViewById(R.id.mall_info_city)).setText(mall.getCity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.old_fragment_mall_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }
}
