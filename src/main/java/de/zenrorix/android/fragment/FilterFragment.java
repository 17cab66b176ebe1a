/*
 * Shows sectors as checkable filter rows below one or two header rows, with a three-way order
 * toggle, and stores the chosen filters and sort option through Settings when the accept button is
 * pressed. The check state of each sector lives in the Sectors singleton, which FilterAdapter and
 * this fragment share; when it is not initialized yet, SectorDownloadTask fetches the sector list
 * and initSectors fills it. mSelectedFilters holds a snapshot of the selected filter ids that
 * resetFilterSettings writes back into Sectors. Any change reveals the footer with the accept
 * button; accepting saves, notifies the host through OnFilterChangedListener and finishes the
 * activity.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zenrorix.android.adapter.FilterAdapter;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Sectors;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.Settings;

import org.apache.http.HttpException;
import org.dorleren.multistatetogglebutton.ThreeStateToggleButton;
import org.dorleren.multistatetogglebutton.ToggleButton;
import org.json.JSONObject;

public class FilterFragment extends ListFragment {
    private static final String SHOW_ONLY_WITH_OFFERS = "showOnlyWithOffersHeader";
    private String mSelectedFilters = "";
    private FilterAdapter mListAdapter;
    private ListView mListView;
    private Button mAcceptButton;

    private boolean mShouldOnlyWithOffersFilterBeShown = true;
    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Number of header rows added to the list: 2 when the offers header is shown, otherwise 1.
     * Item clicks subtract it to turn a list position into a sector index.
     */
    private int mHeaderCount = 1;
    private ThreeStateToggleButton toggleSortButton;
    /**
     * -1 means no sort option was chosen; saveOrderFilters then writes nothing.
     */
    private int sortId = -1;


    public static FilterFragment newInstance(boolean showOnlyWithOffersHeader) {
        FilterFragment fragment = new FilterFragment();

        Bundle args = new Bundle();
        args.putBoolean(SHOW_ONLY_WITH_OFFERS,showOnlyWithOffersHeader);
        fragment.setArguments(args);


        return fragment;
    }

    public FilterFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; the header count follows from this flag.
        mShouldOnlyWithOffersFilterBeShown = getArguments().getBoolean(SHOW_ONLY_WITH_OFFERS, false);

        if (mShouldOnlyWithOffersFilterBeShown){
            mHeaderCount = 2;
        } else {
            mHeaderCount = 1;
        }
    }

    private ScrollView mScrollView;

    private Toolbar mToolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View filterView = inflater.inflate(R.layout.activity_filter, null);
        initScrollView(filterView);

        // The host must be an ActionBarActivity. mToolBar is only set when the layout has a
        // toolbar, and initCustomTitle relies on it.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        Toolbar toolbar = (Toolbar) filterView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            mToolBar = toolbar;
        }

        ActionBar supportActionBar = activity.getSupportActionBar();
        // Turns off the default title and home so only the custom title view shows.
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);

        initCustomTitle();
        return filterView;
    }

    private void initCustomTitle() {
        TextView customTitle = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
        customTitle.setText(R.string.header_filter);
        View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
        // Tapping the custom title closes the activity without saving anything.
        customTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initScrollView(View filterView) {
        mScrollView = (ScrollView) filterView.findViewById(R.id.scrollFilters);
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Headers must be added while no adapter is set, so any earlier adapter is detached first.
        if (mListAdapter != null) {
            setListAdapter(null);
        }
        // Header order is the offers header first (if shown), then the all-on/off header, which
        // matches mHeaderCount.
        showOnlyWithOffersFilter(mShouldOnlyWithOffersFilterBeShown);
        addAllOnOffHeaderToList();


        // Restores saved filters into Sectors before the list is built; if the sectors are still
        // downloading, initSectors restores again afterwards.
        restoreFiltersFromDevice();

        mAcceptButton = (Button) getActivity().findViewById(R.id.btn_list_footer_accept);


        View.OnClickListener onC = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_list_footer_accept) {

                    saveFiltersOnDevice();

                    CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
                    if (cBox != null) {
                        Settings.getInstance(getActivity()).setUserFilterHasOffer(getActivity(), cBox.isChecked());
                    }

                    // After saveFiltersOnDevice, mSelectedFilters holds the ids just saved, so
                    // this leaves Sectors matching what was stored.
                    resetFilterSettings();
                    mListener.onFilterChanged();
                    getActivity().finish();
                }
            }
        };

        mAcceptButton.setOnClickListener(onC);
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        initListView();
    }

    OnFilterChangedListener mListener;

    // Container Activity must implement this interface
    public interface OnFilterChangedListener {
        public void onFilterChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFilterChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFilterListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView and before onActivityCreated, so the toggle exists before the
        // list setup.
        initToggleSortButton(view);
    }

    private void initToggleSortButton(View view){

        toggleSortButton = (ThreeStateToggleButton) view.findViewById(R.id.filter_toggle_button);

        // Button index and sort option differ: option 0 selects button 1, option 1 selects button
        // 0, any other selects button 2, and sortId keeps the option, not the index. E.g. stored
        // option 1 shows "Cerca" selected with sortId 1.
        toggleSortButton.setButtonText(0, "Cerca");
        toggleSortButton.setButtonText(1,"Nuevos");
        toggleSortButton.setButtonText(2,"Favoritos");

        // With the offers header shown, ordering is hidden and sortId stays -1, so no sort option
        // is saved.
        if(mShouldOnlyWithOffersFilterBeShown){
            toggleSortButton.setVisibility(View.GONE);
            View filterTitle = view.findViewById(R.id.filter_order_title);
            filterTitle.setVisibility(View.GONE);
        } else {
            int orderState = BrochureGridFragment.getSortOption();

            switch (orderState) {
                case 0:
                    toggleSortButton.setValue(1);
                    sortId = 0;
                    break;
                case 1:
                    toggleSortButton.setValue(0);
                    sortId = 1;
                    break;
                default:
                    toggleSortButton.setValue(2);
                    sortId = 2;
                    break;

            }
            toggleSortButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
                @Override
                public void onValueChanged(int value) {

                    showFooter();
                    // Reverses the mapping above: button 0 gives option 1, button 1 gives option
                    // 0, button 2 gives option 2.
                    switch (value) {
                        case 0:
                            sortId = 1;
                            break;
                        case 1:
                            sortId = 0;
                            break;
                        default:
                            sortId = 2;

                    }

                }
            });
        }
    }


    /**
     * Undoes unsaved check changes by writing the snapshot back into Sectors.
     */
    public void resetFilterSettings() {
        Sectors.getInstance().setCheckboxes(mSelectedFilters);
    }

    private void showFooter() {
        LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.footer_edit_mode);
        // Only the first change shows the footer and plays its slide-up animation.
        if (footer.getVisibility() != View.VISIBLE) {
            footer.setVisibility(View.VISIBLE);
            footer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top));
        }
    }

    private void addAllOnOffHeaderToList() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated against the list so list layout params apply, but not attached; addHeaderView
        // attaches it.
        ViewGroup allOnOffHeader = (ViewGroup) inflater.inflate(R.layout.list_filter_header_all_off_on, getListView(), false);
        getListView().addHeaderView(allOnOffHeader);
        allOnOffHeader.findViewById(R.id.header_filter_location).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping the header row flips the master checkbox, and then every sector
                        // follows its new state.
                        CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
                        if (cBox != null){
                            cBox.setChecked(!cBox.isChecked());
                        }
                        showFooter();
                        toggleAllFilterCheckBoxesOnOff();

                    }
                });
    }

    private void showOnlyWithOffersFilter(Boolean show) {
        if (show)   {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Tapping this header only flips the offers checkbox; its value is stored when the
            // filters are accepted.
            ViewGroup onlyWithOffersHeader = (ViewGroup) inflater.inflate(R.layout.list_filter_header, getListView(), false);
            getListView().addHeaderView(onlyWithOffersHeader);
            onlyWithOffersHeader.findViewById(R.id.header_filter_location).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
                            if (cBox != null) {
                                cBox.setChecked(!cBox.isChecked());
                            }
                            showFooter();

                        }
                    });

        }
    }

    private void toggleAllFilterCheckBoxesOnOff() {
        boolean toggle;
        CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);

        // checkbox is now unchecked
        if (cBox != null && cBox.isChecked() == false) {
            toggle = false;
        } else {
            toggle = true;
        }
        // depending on toggle value either check or uncheck all sectors
        for (int i = 0; i < Sectors.getInstance().getList().size(); i++) {
            Sectors.getInstance().getList().get(i).checkbox = toggle;
        }

        mListAdapter.notifyDataSetChanged();
    }

    private void toggleAllOnOffButton() {

        CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
        // Keeps the master checkbox in line with the sectors: checked only when every sector is
        // checked.
        if (Sectors.getInstance().areAllFilterChecked() ) {
            if (cBox != null) cBox.setChecked(true);
        } else {
            if (cBox != null) cBox.setChecked(false);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread after the download: fills Sectors, rebuilds the adapter, reapplies the
     * saved filters now that sectors exist, snapshots the selection and resizes the list.
     */
    private void initSectors(JSONObject sectorListObject) throws IllegalStateException {

        Sectors.getInstance().setSectors(sectorListObject);

        mListAdapter = new FilterAdapter(getActivity());
        setListAdapter(mListAdapter);
        mListView = getListView();

        restoreFiltersFromDevice();

        // is needed for resetting filters
        mSelectedFilters = Sectors.getInstance().getSelectedFilterCopy();

        setListViewHeightBasedOnChildren(mListAdapter);
        mScrollView.smoothScrollTo(0, 0);
    }

    private void initListView() {

        mListAdapter = new FilterAdapter(getActivity());
        setListAdapter(mListAdapter);
        mListView = getListView();

        // The sector list is fetched only while the singleton is uninitialized; otherwise the
        // snapshot is taken right away.
        if (!Sectors.getInstance().isInitialized()) {
            new SectorDownloadTask().execute();   // init sectors
        } else {
            // is needed for resetting filters
            mSelectedFilters = Sectors.getInstance().getSelectedFilterCopy();
        }

        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                    // positions include the header rows
                    if (Sectors.getInstance().getList().get(position-mHeaderCount).checkbox) {
                        Sectors.getInstance().getList().get(position-mHeaderCount).checkbox = false;
                    } else {
                        Sectors.getInstance().getList().get(position-mHeaderCount).checkbox = true;
                    }
                    mListAdapter.notifyDataSetChanged();

                    showFooter();
                    // A single row change can complete or break "all checked", so the master
                    // checkbox is updated.
                    toggleAllOnOffButton();


                }
            });

        }

        toggleAllOnOffButton();

        CheckBox cBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
        if (cBox != null) {
            cBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleAllFilterCheckBoxesOnOff();
                    showFooter();
                }
            });
        }

        CheckBox cBoxOnlyWithOffers = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
        if (cBoxOnlyWithOffers != null) {
            cBoxOnlyWithOffers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFooter();
                }
            });
        }

        // Gives the list a fixed height covering all rows and headers.
        setListViewHeightBasedOnChildren(mListAdapter);
    }


    private class SectorDownloadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The URL comes from the "sectorList" config key; an HTTP or missing-key error
                // makes the result null.
                return WebHelper.getHttpJson(BasicConfig.getInstance(getActivity(), false).getRealUrlForKey("sectorList"));
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (NoSuchKeyException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // A null result leaves Sectors uninitialized and the list empty; an
            // IllegalStateException from initSectors is ignored.
            if (result != null) {

                try {
                    initSectors(result);
                } catch (IllegalStateException e) {

                }
            }
        }
    }

    private void setListViewHeightBasedOnChildren(FilterAdapter listAdapter) {

        // Nothing to size until initListView or initSectors has set the list view and adapter.
        if (mListView == null) return;
        if (listAdapter == null) return;

        int listItemHeight = 0;
        int totalHeight = mListView.getPaddingTop() + mListView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, mListView);
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }

            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            listItemHeight = listItem.getMeasuredHeight();

            totalHeight += listItemHeight;

        }


        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // n rows have n - 1 dividers between them.
        totalHeight += mListView.getDividerHeight() * (listAdapter.getCount() - 1);

        // Header heights are taken to be the last measured row height, each with one divider. E.g.
        // 3 rows of 50 px, 1 px dividers, no padding and one header: 150 + 2 + 1 + 50 = 203.
        if (mShouldOnlyWithOffersFilterBeShown){  // 2 headers
            totalHeight += listItemHeight*2 + mListView.getDividerHeight() * (2);
        } else {
            totalHeight += mListView.getDividerHeight() + listItemHeight;  // one header
        }

        params.height = totalHeight;
        mListView.setLayoutParams(params);

    }

    public void restoreFiltersFromDevice() {
        // Does nothing when detached; otherwise applies the saved filter string to Sectors and
        // sets both checkboxes from the stored values.
        if (getActivity() != null) {
            mSelectedFilters = Settings.getInstance(getActivity()).getUserFilterSettings(getActivity());

            Sectors.getInstance().setCheckboxes(mSelectedFilters);

            CheckBox locationsCheckBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
            if (locationsCheckBox != null) {
                locationsCheckBox.setChecked(Settings.getInstance(getActivity()).getUserFilterHasOffer(getActivity()));
            }

            CheckBox cBoxAllOnOf = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
            if (cBoxAllOnOf != null) {
                cBoxAllOnOf.setChecked(Sectors.getInstance().areAllFilterChecked());
            }

        }
    }

    private void saveFiltersOnDevice() {
        saveSectorFilters();

        saveOrderFilters();
    }

    private void saveOrderFilters() {
        if (sortId != -1){
            Settings.getInstance(getActivity()).setSortOption(getActivity(), sortId);
        }
    }

    private void saveSectorFilters() {
        // Also refreshes the snapshot, so a later resetFilterSettings keeps these choices.
        mSelectedFilters = Sectors.getInstance().getSelectedFilterIDs();
        Settings.getInstance(getActivity()).setUserFilterSettings(getActivity(), mSelectedFilters);

        CheckBox locationsCheckBox = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
        if (locationsCheckBox != null) {
            Settings.getInstance(getActivity()).setUserFilterHasOffer(getActivity(), locationsCheckBox.isChecked());
        }
    }

}
