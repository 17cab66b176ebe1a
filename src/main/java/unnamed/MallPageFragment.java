/*
 * newInstance puts the mall and country code in the arguments, and onActivityCreated starts loader
 * 4. Its AsyncTaskLoader runs MallBrochuresLoader synchronously in the background, and
 * onLoadFinished rebuilds the strings and notifies the adapter. The adapter wraps the items list
 * itself, so rows are cleared and refilled in place.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.data.loader.MallBrochuresLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's brochures tab: the brochures on offer in the mall (MallBrochuresLoader, near the
 * user's location), each as its retailer and title.
 */
public class MallPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Brochures> {
    private static final String MALL = "mall";
    private static final String COUNTRY = "countryCode";
    /**
     * Final because the adapter holds this exact list; swapping in a new list would leave the
     * adapter showing the old one.
     */
    private final List<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static MallPageFragment newInstance(Mall mall, String countryCode) {
        MallPageFragment fragment = new MallPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(MALL, mall);
        args.putString(COUNTRY, countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.old_fragment_mall_list, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 4 names this loader in the fragment's LoaderManager; an existing loader with that id
        // is reused instead of built again.
        getLoaderManager().initLoader(4, null, this);
    }

    @Override
    public Loader<Brochures> onCreateLoader(int id, Bundle args) {
        final Mall mall = (Mall) getArguments().getSerializable(MALL);
        // Coordinates are read once, when the loader is created on the main thread, so later
        // location changes do not reach this loader.
        final String locationParams = UserLocationUtil.getUserLocation(getActivity()).getUrlCoordinatesParams();
        return new AsyncTaskLoader<Brochures>(getActivity()) {
            @Override
            protected void onStartLoading() {
                // No result is cached here, so every start forces a fresh load.
                forceLoad();
            }

            @Override
            public Brochures loadInBackground() {
                MallBrochuresLoader.resetOffset(true);
                return new MallBrochuresLoader(getContext(), mall.getId(), locationParams, false,
                        new Brochures(getContext())).loadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Brochures> loader, Brochures brochures) {
        items.clear();
        // The null check sits in the loop condition, so a null result leaves the list empty.
        for (int i = 0; brochures != null && i < brochures.size(); i++) {
            Brochure brochure = brochures.valueAt(i);
            items.add(brochure.getRetailerName() + " · " + brochure.getTitle());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Brochures> loader) {
    }
}
