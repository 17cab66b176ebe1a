/*
 * Shows a list of sector filters and a sort-order choice for the brochure grid, and reports each
 * user change to an OnFilterChangedListener. Each sector's checked state lives in the shared
 * Sectors singleton. List rows toggle single entries, and an "all on/off" header checkbox sets
 * every entry at once. On first use the sector list is fetched in the background and loaded into
 * the singleton, and the saved selection from ConfigurationUtil is applied again.
 * onActivityCreated adds the header rows before initListView sets the adapter, and setListener has
 * to be called before the lifecycle reaches the code that uses the listener.
 */
package es.galrobex.android.presentation.fragment;

import android.app.ListFragment;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.entities.Sectors;
import es.galrobex.android.presentation.adapter.FilterAdapter;
import es.galrobex.android.presentation.ui.brochure_grid.BrochureGridFragment;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

import org.json.JSONObject;

public class FilterFragment extends ListFragment {

    /**
     * Sort ids passed to setSortId and compared with BrochureGridFragment.getSortOption() in
     * initRadioGroup.
     */
    public static final int FILTER_NEW = 0;
    public static final int FILTER_NEAR = 1;
    public static final int FILTER_POPULAR = 2;
    private static final String TAG = FilterFragment.class.getSimpleName();
    /**
     * Arguments key for the flag that newInstance stores and onCreate reads.
     */
    private static final String SHOW_ONLY_WITH_OFFERS = "showOnlyWithOffersHeader";
    @BindView(R.id.toolbar)
    public Toolbar mToolBar;
    @BindView(R.id.main_filters_cardview)
    public View mMainFiltersCardView;
    @BindView(R.id.radio_popu)
    public RadioButton mPopuRadioButton;
    @BindView(R.id.radio_new)
    public RadioButton mNewRadioButton;
    @BindView(R.id.radio_near)
    public RadioButton mNearRadioButton;
    @BindView(R.id.scrollView)
    public NestedScrollView mScrollView;
    @BindView(R.id.loading)
    public ProgressBar mLoading;
    /**
     * Host callback set through setListener; most paths call it directly, so it has to be set
     * before onActivityCreated runs.
     */
    private OnFilterChangedListener mListener;
    private FilterAdapter mListAdapter;
    private ListView mListView;
    /**
     * Overwritten in onCreate from the arguments, where the default is false. When true, an extra
     * offers header row is added and the sort card is hidden.
     */
    private boolean mShouldOnlyWithOffersFilterBeShown = true;
    /**
     * Number of header rows above the sector rows, used to turn a ListView position into a Sectors
     * index; it must match the headers added in onActivityCreated.
     */
    private int mHeaderCount = 1;

    /**
     * Adds the all on/off header row. Tapping its area flips the checkbox_filter_all_off_on box
     * and then applies the new state to every sector, the same as tapping the box directly.
     */
    private void addAllOnOffHeaderToList() {

        ViewGroup headerFilterView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.list_filter_header_all_off_on, getListView(), false);
        getListView().addHeaderView(headerFilterView);

        headerFilterView.findViewById(R.id.header_filter_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up through the activity, so the checkbox is found anywhere in the
                // activity's view tree, including this header.
                CheckBox checkBoxAllOffOn = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
                if (checkBoxAllOffOn != null) {
                    checkBoxAllOffOn.setChecked(!checkBoxAllOffOn.isChecked());
                }

                mListener.setHasFilterChange();

                allFilterCheckBoxesOnOff();// Reset filters when all off/on checked

            }
        });

    }

    /**
     * Called from all off/on checkbox, set all the filter checkboxes On or Off depending
     * on each condition
     */
    private void allFilterCheckBoxesOnOff() {
        // If the checkbox can't be found, every sector ends up checked because of this default.
        boolean checkAllFilters = true;

        CheckBox checkBoxAllOffOn = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);

        if (checkBoxAllOffOn != null) {
            checkAllFilters = checkBoxAllOffOn.isChecked();
        }

        for (int i = 0; i < Sectors.getInstance().getList().size(); i++) {
            Sectors.getInstance().getList().get(i).checkbox = checkAllFilters;
        }

        // Refreshes the rows so each sector checkbox shows the new value.
        mListAdapter.notifyDataSetChanged();
    }

    //region init part of filters in Fragment

    private void initListView() {
        // The adapter is set here, after onActivityCreated has added the header rows with no
        // adapter set.
        setListAdapter(mListAdapter = new FilterAdapter(getActivity()));
        mListView = getListView();

        // On first show the sectors are downloaded; once the singleton is filled, later shows
        // reuse it and only report the current selection.
        if (!Sectors.getInstance().isInitialized()) {
            SectorDownloadTask sectorDownloadTask = new SectorDownloadTask();
            sectorDownloadTask.execute();
        } else {
            // In case that the Sectors instance has already been initialized, set selected filters again
            String selectedFilters = Sectors.getInstance().getSelectedFilterCopy();
            mListener.setSelectedFilters(selectedFilters);
        }

        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions count the header rows first. With the offers header present
                    // mHeaderCount is 2, so a tap on position 3 toggles sector 1.
                    Sectors.getInstance().getList().get(i - mHeaderCount).checkbox =
                            !Sectors.getInstance().getList().get(i - mHeaderCount).checkbox;

                    mListAdapter.notifyDataSetChanged();
                    mListener.setHasFilterChange();
                    // Keeps the all on/off box checked only while every sector is checked.
                    toggleAllOnOffButton();
                }
            });
        }

        toggleAllOnOffButton(); //Disable/enable the all off/on button depending on all selected
        // checkboxes status

        CheckBox checkBoxAllOffOn = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);
        if (checkBoxAllOffOn != null) {
            // The box has already toggled itself when this runs, so its new state is applied to
            // all sectors.
            checkBoxAllOffOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allFilterCheckBoxesOnOff();
                    mListener.setHasFilterChange();
                }
            });
        }

        CheckBox checkBoxLocation = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
        if (checkBoxLocation != null) {
            checkBoxLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.setHasFilterChange();
                }
            });
        }

        // Measures whatever rows the adapter holds now; initSectors measures again after a
        // download.
        setListViewHeightBasedOnChildren(mListAdapter);
    }

    /**
     * Syncs the sort radios with the grid's current sort and reports that sort. This runs from
     * onCreateView, when mListener may still be null, so the guard below also covers it.
     */
    private void initRadioGroup() {

        //Basically if you enter as offer, show only brochures with offers
        if (mShouldOnlyWithOffersFilterBeShown && mMainFiltersCardView != null) {
            // In offers mode the sort card is hidden and no sort id is reported.
            mMainFiltersCardView.setVisibility(View.GONE); //hide the radiobuttons card
            return;
        }

        if (mPopuRadioButton == null || mNewRadioButton == null || mNearRadioButton == null
                || mListener == null) {
            return;
        }

        switch (BrochureGridFragment.getSortOption()) {
            case FILTER_NEAR:
                mPopuRadioButton.setChecked(false);
                mNewRadioButton.setChecked(false);
                mNearRadioButton.setChecked(true);
                mListener.setSortId(FILTER_NEAR);
                break;
            case FILTER_NEW:
                mPopuRadioButton.setChecked(false);
                mNewRadioButton.setChecked(true);
                mNearRadioButton.setChecked(false);
                mListener.setSortId(FILTER_NEW);
                break;
            case FILTER_POPULAR:
            // Any unknown sort value falls back to popular.
            default:
                mPopuRadioButton.setChecked(true);
                mNewRadioButton.setChecked(false);
                mNearRadioButton.setChecked(false);
                mListener.setSortId(FILTER_POPULAR);
        }
    }

    private void initScrollView() {
        if (mScrollView != null) {
            // Starts the screen scrolled to the top.
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    //endregion

    private void initSectors(final JSONObject jSectors) throws IllegalStateException {
        // Fills the singleton from the downloaded JSON, rebuilds the adapter on it, applies the
        // saved selection, reports it and resizes the list. If the view is gone, getListView
        // throws IllegalStateException, which onPostExecute catches; the singleton is already
        // filled by then.
        Sectors.getInstance().setSectors(jSectors);
        setListAdapter(mListAdapter = new FilterAdapter(getActivity()));
        mListView = getListView();
        // Applied again now that the singleton holds the downloaded sectors, so the saved checks
        // land on them.
        restoreFiltersFromDevice();
        String selectedFilters = Sectors.getInstance().getSelectedFilterCopy();
        mListener.setSelectedFilters(selectedFilters);
        setListViewHeightBasedOnChildren(mListAdapter);
    }

    /**
     * Create the fragment through here, because onCreate reads the arguments bundle this sets.
     */
    public static FilterFragment newInstance(boolean showOnlyWithOffers) {
        FilterFragment f = new FilterFragment();

        // Supply showOnlyWithOffers argument
        Bundle args = new Bundle();
        args.putBoolean(SHOW_ONLY_WITH_OFFERS, showOnlyWithOffers);
        f.setArguments(args);

        return f;
    }

    /**
     * Gives the ListView an explicit height equal to all its rows plus header room, so every row
     * is laid out without the list scrolling on its own.
     */
    private void setListViewHeightBasedOnChildren(FilterAdapter listAdapter) {
        if (mListView == null) {
            return;
        }

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // The sum starts with the vertical padding, then adds each row's height measured without
        // constraints.
        int totalHeight = mListView.getPaddingTop() + mListView.getPaddingBottom();
        int itemHeight = 0;
        View listItem;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, null, mListView);
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeight = listItem.getMeasuredHeight();
            totalHeight += itemHeight;
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // There is one divider between each pair of rows: 5 rows with a 2px divider give 8px.
        int dividerBetweenListItemsHeight = (listAdapter.getCount() - 1) * mListView.getDividerHeight();
        totalHeight = totalHeight + dividerBetweenListItemsHeight;
        // Leave room for the header rows, sized like the last measured item
        if (mShouldOnlyWithOffersFilterBeShown) {
            // Two header rows and dividers in offers mode: with 5 rows of 100px, 2px dividers and
            // no padding, 500 + 8 + 200 + 4 = 712.
            totalHeight = totalHeight + (itemHeight * 2) + (2 * mListView.getDividerHeight());
        } else {
            // One header row: with the same numbers, 500 + 8 + 100 + 2 = 610.
            totalHeight = totalHeight + itemHeight + mListView.getDividerHeight();
        }
        params.height = totalHeight;
        mListView.setLayoutParams(params);
    }

    /**
     * Adds the offers header row only when asked. Tapping its area flips checkbox_filter_locations
     * and reports a change.
     */
    private void showOnlyWithOffersFilter(Boolean showOnlyWithOffers) {
        if (showOnlyWithOffers) {
            ViewGroup headerFilterView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                    R.layout.list_filter_header, getListView(), false);
            getListView().addHeaderView(headerFilterView);

            headerFilterView.findViewById(R.id.header_filter_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBoxLocation = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
                    if (checkBoxLocation != null) {
                        checkBoxLocation.setChecked(!checkBoxLocation.isChecked());
                    }

                    mListener.setHasFilterChange();
                }
            });
        }
    }

    /**
     * Checks the all on/off box when every sector is checked and clears it otherwise, then
     * refreshes the rows.
     */
    private void toggleAllOnOffButton() {

        CheckBox checkBoxAllOffOn = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);

        if (Sectors.getInstance().areAllFilterChecked()) {
            if (checkBoxAllOffOn != null) {
                checkBoxAllOffOn.setChecked(true);
            }
        } else {
            if (checkBoxAllOffOn != null) {
                checkBoxAllOffOn.setChecked(false);
            }
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // With setRetainInstance(true) an adapter kept from an earlier view would be set on the
        // new list. Clearing it lets the header rows go in before initListView sets a fresh
        // adapter.
        if (this.mListAdapter != null) {
            this.setListAdapter(null);
        }

        // Header order matters: the offers row, when shown, sits above the all on/off row, giving
        // mHeaderCount rows in total.
        showOnlyWithOffersFilter(mShouldOnlyWithOffersFilterBeShown);
        addAllOnOffHeaderToList();

        // Saved filters are applied before the list is built, so the rows start with the stored
        // checks.
        restoreFiltersFromDevice();

        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        initListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing key means false, unlike the field's initial true.
        mShouldOnlyWithOffersFilterBeShown = args.getBoolean(SHOW_ONLY_WITH_OFFERS, false);

        if (mShouldOnlyWithOffersFilterBeShown) {
            // Two headers (offers plus all on/off); otherwise only the all on/off header.
            mHeaderCount = 2;
        } else {
            mHeaderCount = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; ButterKnife then fills the @BindView fields from this view.
        final View view = inflater.inflate(R.layout.fragment_filter, null);
        ButterKnife.bind(this, view);

        initScrollView();

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        if (mToolBar != null && appCompatActivity != null) {
            mToolBar.setNavigationIcon(R.drawable.ico_close_white);
            appCompatActivity.setSupportActionBar(mToolBar);
        }

        ActionBar actionBar = appCompatActivity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.header_filter);
        }

        initRadioGroup();

        if (mLoading != null) {
            // Tints the spinner's drawable with the loading colour; SRC_ATOP keeps the drawable's
            // own shape and alpha.
            mLoading.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(), R.color.loading),
                            android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        return view;
    }

    /**
     * Fires on a click anywhere in the radio row, wired by the generated binding. The radios are
     * set by hand so exactly one stays checked, then the sort and a change are reported.
     */
    @OnClick(R.id.radio_near_area)
    public void onNearClick() {
        mPopuRadioButton.setChecked(false);
        mNewRadioButton.setChecked(false);
        mNearRadioButton.setChecked(true);
        mListener.setSortId(FILTER_NEAR);
        mListener.setHasFilterChange();
    }

    @OnClick(R.id.radio_new_area)
    public void onNewClick() {
        mPopuRadioButton.setChecked(false);
        mNewRadioButton.setChecked(true);
        mNearRadioButton.setChecked(false);
        mListener.setSortId(FILTER_NEW);
        mListener.setHasFilterChange();
    }

    @OnClick(R.id.radio_popu_area)
    public void onPopuClick() {
        mPopuRadioButton.setChecked(true);
        mNewRadioButton.setChecked(false);
        mNearRadioButton.setChecked(false);
        mListener.setSortId(FILTER_POPULAR);
        mListener.setHasFilterChange();
    }

    /**
     * Reads the saved filter string and offers flag, passes the string to the listener and to the
     * singleton's checkboxes, and syncs both header checkboxes. Does nothing while the fragment
     * has no activity.
     */
    public void restoreFiltersFromDevice() {

        if (getActivity() != null) {
            // obtain filters on SharedPreferences
            String readfilter = ConfigurationUtil.getUserFilterSettings(getActivity());
            mListener.setSelectedFilters(readfilter);
            Sectors.getInstance().setCheckboxes(readfilter);
            CheckBox checkBoxLocation = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_locations);
            if (checkBoxLocation != null) {
                checkBoxLocation.setChecked(ConfigurationUtil.getUserFilterHasOffer(getActivity()));
            }

            CheckBox checkBoxAllOffOn = (CheckBox) getActivity().findViewById(R.id.checkbox_filter_all_off_on);

            if (checkBoxAllOffOn != null) {
                checkBoxAllOffOn.setChecked(Sectors.getInstance().areAllFilterChecked());
            }

        }

    }

    public void setListener(OnFilterChangedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks to the host screen. setSelectedFilters receives the filter string from settings or
     * from Sectors, and setSortId receives one of the FILTER_ ids.
     */
    public interface OnFilterChangedListener {

        void finishFilter();

        void applyFilterAndExit();

        void onFilterChanged();

        void setSelectedFilters(String selectedFilters);

        void setHasFilterChange();

        void setSortId(int aSortId);
    }

    /**
     * Fetches the sector list off the main thread and hands a non-null result to initSectors on
     * the main thread.
     */
    public class SectorDownloadTask extends AsyncTask<Void, Void, JSONObject> {
        private SectorDownloadTask() {
        }

        /**
         * Resolves the URL stored under "sectorList" and fetches its JSON. Any exception is
         * printed and yields null, so onPostExecute skips loading.
         */
        public JSONObject fetchSectorList() {
            JSONObject jObj = null;

            try {
                BasicConfig bc = BasicConfig.getInstance(getActivity());
                String requestedUrl = bc.getRealUrlForKey("sectorList");
                jObj = WebHelper.getHttpJson(requestedUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jObj;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return fetchSectorList();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    // The exception is ignored when the view is gone by the time the download
                    // ends; see initSectors.
                    initSectors(result);
                } catch (IllegalStateException ignored) {

                }
            }
        }
    }
}
