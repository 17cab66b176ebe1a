/*
 * Shows a checkable list of sectors together with sort buttons and filter checkboxes, and passes
 * the user's choices to a FilterPresenter. newInstance stores whether the only-with-offers header
 * is shown, onCreate turns that flag into sortMode, onCreateView binds views and picks the first
 * sort button from the grid mode, and onActivityCreated adds the list headers, installs the
 * adapter and either starts LoadSectorsTask or reuses sectors already loaded. The static helpers
 * give outside listeners and the loading task access to the fragment's private state. Sector items
 * live in the shared SectorRepository singleton, not in the fragment.
 */
package es.galrobex.android.fragment;

import android.app.ListFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.SectorAdapter;
import unnamed.FilterHeaderClickListener;
import unnamed.OffersHeaderClickListener;
import unnamed.SectorItemClickListener;
import unnamed.SelectAllSectorsListener;
import unnamed.OnlyOffersCheckListener;
import unnamed.FilterPresenter;
import unnamed.LoadSectorsTask;
import unnamed.SectorItem;
import unnamed.SectorRepository;

/**
 * Fragment to display the sector filter.
 */
public class FilterFragment extends ListFragment {

    private final static String TAG = FilterFragment.class.getSimpleName();

    @Bind(R.id.main_filter_cards_container)
    View mMainFiltersCardView;
    @Bind(R.id.filter_popular_button)
    RadioButton mPopuRadioButton;
    @Bind(R.id.filter_new_button)
    RadioButton mNewRadioButton;
    @Bind(R.id.filter_near_button)
    RadioButton mNearRadioButton;
    @Bind(R.id.scrollView_filter)
    NestedScrollView mScrollView;
    @Bind(R.id.filter_toolbar)
    Toolbar mToolBar;

    @Bind(R.id.progressSector)
    ProgressBar mLoading;

    private SectorAdapter adapter;
    private ListView listView;

    /**
     * Decides whether onActivityCreated adds the offers header row and how much extra height
     * fitListHeight reserves for headers; onCreate overwrites this default from the arguments.
     */
    private boolean showOnlyWithOffers = true;
    /**
     * Set by onCreate to 2 when the offers header is shown and to 1 otherwise; this class reads it
     * only through getSortMode.
     */
    private int sortMode = 1;

    /**
     * Never assigned in this class. It must be set before onActivityCreated or loadSectors runs,
     * because both call setFilterNames on it without a null check.
     */
    public FilterPresenter presenter;


    // This method allows to access to the presenter of this FilterFragment
    public static FilterPresenter getPresenter(FilterFragment f){
        return f.presenter;
    }


    // This method is going to load all the sectors
    public static void loadSectors(FilterFragment f, JSONObject response) throws IllegalStateException{
        // Refills the shared repository from response, then repeats the list setup that
        // onActivityCreated does: a new adapter, the stored filter state, the presenter's filter
        // names and the list height.
        SectorRepository repository = SectorRepository.getInstance();
        // clean
        repository.sectorItems.clear();
        // fetch json
        JSONArray array = null;
        try {
            // A missing or malformed sectorList leaves array null, so the loop below is skipped
            // and the repository stays empty.
            array = new JSONArray(response.get("sectorList").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // set
        SectorItem sectorItem;
        for (int i = 0; array != null && i < array.length(); i++) {
            // A bad entry is skipped on its own, and the other entries are still added.
            try {
                JSONObject json = array.getJSONObject(i);
                sectorItem = new SectorItem(json.getString("id"), json.getString("iconUrl"),
                        json.getString("name"), true);
                repository.sectorItems.add(sectorItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The flag is only raised here, never cleared, and only when at least one item was parsed.
        if(repository.sectorItems.size()>0)
            SectorRepository.sectorsLoaded = true;

        // set the adapter
        f.adapter = new SectorAdapter(f.getActivity());
        f.setListAdapter(f.adapter);
        f.listView = f.getListView();

        f.loadFilterState();

        String userID = SectorRepository.getInstance().getFilter();
        // set the user id
        f.presenter.setFilterNames(userID);

        f.fitListHeight(f.adapter);

    }



    // This method is going to select all the sectors or not
    public static void setAllSectorsChecked(FilterFragment f){
        // The select-all box is looked up in the activity's view tree; when it is not found, every
        // sector is set to checked.
        CheckBox view = (CheckBox) f.getActivity().findViewById(R.id.filter_select_all_btn);

        boolean checked = view == null || view.isChecked();

        for (int i = 0; i < SectorRepository.getInstance().sectorItems.size(); i++) {
            SectorRepository.getInstance().sectorItems.get(i).checked = checked;
        }
        // Needs adapter to be set already, as onActivityCreated and loadSectors do.
        f.adapter.notifyDataSetChanged();
    }



    // get Sort Mode variable
    public static int getSortMode(FilterFragment f){
        return f.sortMode;
    }




    // get the adapter of the sector list
    public static SectorAdapter getAdapter(FilterFragment f){
        return f.adapter;
    }


    // This method allows to change the Selection state of the on screen view of this FilterFragment
    public static void refreshSelectionOf(FilterFragment f){
        f.refreshSelectionState();
    }



    /**
     * Gets a new instance of the filter fragment.
     *
     * @param showOnlyWithOffers whether the only-with-offers header is shown.
     * @return the new fragment
     */
    public static FilterFragment newInstance(boolean showOnlyWithOffers) {
        // The header flag travels in the arguments, so it is still there when the system
        // re-creates the fragment, and onCreate reads it back.
        FilterFragment filterFragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("showOnlyWithOffersHeader", showOnlyWithOffers);
        filterFragment.setArguments(args);
        return filterFragment;
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);

        // Needs the arguments that newInstance sets; the false default only covers a missing key.
        this.showOnlyWithOffers = getArguments().getBoolean("showOnlyWithOffersHeader", false);
        if (this.showOnlyWithOffers) {
            sortMode = 2;
        }else{
            sortMode = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        View view = inflater.inflate(R.layout.old_fragment_filter, null);

        ButterKnife.bind(this, view);

        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }

        BaseActivity activity = (BaseActivity) getActivity();
        // Setup del Toolbar
        if (mToolBar != null && activity != null) {

            // The toolbar becomes the activity's support action bar, so when the toolbar is found,
            // the action bar set up below is this toolbar.
            mToolBar.setNavigationIcon(R.drawable.ic_close);
            activity.setSupportActionBar(mToolBar);

        }

        // Setup del ActionBar
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
            actionBar.setTitle(R.string.title_filter);

        }



        // When the offers header is shown, the sort cards are hidden and no sort order is sent;
        // the other branch also needs presenter to be set.
        if(this.showOnlyWithOffers && mMainFiltersCardView!=null){
            mMainFiltersCardView.setVisibility(View.GONE);
        }else if(mPopuRadioButton!=null && mNewRadioButton!=null && mNearRadioButton!=null && presenter!=null){

            // Grid mode maps to sort order: 0 checks New and sends 0, 1 checks Near and sends 1,
            // and any other value checks Popular and sends 2, the same numbers the click handlers
            // below send.
            switch (BrochureGridFragment.getGridMode()){
                case 0:
                    mPopuRadioButton.setChecked(false);
                    mNewRadioButton.setChecked(true);
                    mNearRadioButton.setChecked(false);
                    presenter.setSortOrder(0);
                    break;
                case 1:
                    mPopuRadioButton.setChecked(false);
                    mNewRadioButton.setChecked(false);
                    mNearRadioButton.setChecked(true);
                    presenter.setSortOrder(1);
                    break;
                default:
                    mPopuRadioButton.setChecked(true);
                    mNewRadioButton.setChecked(false);
                    mNearRadioButton.setChecked(false);
                    presenter.setSortOrder(2);
                    break;
            }
        }


        if(mLoading!=null){
            // SRC_ATOP tints only the opaque pixels of the indeterminate drawable with the
            // progress colour.
            mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.progressbar_color),
                    PorterDuff.Mode.SRC_ATOP);
        }

        return view;
    }
    // OnClick Popu Menu Button
    @OnClick(R.id.filter_popular_area)
    public  void onPopuClick(){
        // Each handler checks its own button and unchecks the other two by hand, then sends its
        // sort order before asking the presenter to reapply the filters; presenter must already be
        // set.
        mPopuRadioButton.setChecked(true);
        mNewRadioButton.setChecked(false);
        mNearRadioButton.setChecked(false);
        presenter.setSortOrder(2);
        presenter.onFiltersChanged();
    }
    // OnClick New Menu Button
    @OnClick(R.id.filter_new_area)
    public void onNewClick(){
        mPopuRadioButton.setChecked(false);
        mNewRadioButton.setChecked(true);
        mNearRadioButton.setChecked(false);
        presenter.setSortOrder(0);
        presenter.onFiltersChanged();
    }
    // OnClick near Menu Button
    @OnClick(R.id.filter_near_area)
    public void onNearClick(){

        mPopuRadioButton.setChecked(false);
        mNewRadioButton.setChecked(false);
        mNearRadioButton.setChecked(true);
        presenter.setSortOrder(1);
        presenter.onFiltersChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Because of setRetainInstance below, this can run again while an adapter is still set;
        // clearing it first lets the headers be added with no adapter set, which ListView before
        // API 19 requires.
        if(this.adapter!=null) setListAdapter(null);

        if(showOnlyWithOffers) {
            // Added first, so it sits above the filter header; fitListHeight counts one extra row
            // height for each header.
            ViewGroup headerOfertasCheck = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.listitem_sector_or_tag_inbox, getListView(), false);
            getListView().addHeaderView(headerOfertasCheck);
            headerOfertasCheck.findViewById(R.id.filter_title).setOnClickListener(new OffersHeaderClickListener(this));
        }

        ViewGroup headerItem = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.listitem_filter_header, getListView(), false);
        getListView().addHeaderView(headerItem);
        headerItem.findViewById(R.id.filter_title).setOnClickListener(new FilterHeaderClickListener(this));


        // Cargamos los checks de onlyoffers y select/unselect all
        loadFilterState();

        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        adapter = new SectorAdapter(getActivity());
        setListAdapter(adapter);
        listView = getListView();

        SectorRepository.getInstance();
        // LoadSectorsTask is started only while the repository reports no loaded sectors;
        // otherwise the presenter just gets the stored filter names.
        if (!SectorRepository.areSectorsLoaded()) {
            new LoadSectorsTask(this).execute();
        }else {

            String userID = SectorRepository.getInstance().getFilter();

            // set the user id
            presenter.setFilterNames(userID);

        }

        if (listView != null) {
            listView.setOnItemClickListener(new SectorItemClickListener(this));
        }

        // Syncs the select-all box with the repository before its click listener is attached
        // below.
        refreshSelectionState();

        CheckBox selectAllCheck = (CheckBox) getActivity().findViewById(R.id.filter_select_all_btn);
        if (selectAllCheck != null) {
            selectAllCheck.setOnClickListener(new SelectAllSectorsListener(this));
        }

        CheckBox onlyOffersCheck = (CheckBox) getActivity().findViewById(R.id.filter_only_offers_btn);
        if (onlyOffersCheck != null) {
            onlyOffersCheck.setOnClickListener(new OnlyOffersCheckListener(this));
        }


        // Sizes the list from the rows the adapter has now; loadSectors sizes it again after a
        // load.
        fitListHeight(adapter);
    }


    private void refreshSelectionState() {
        // The select-all box ends up checked exactly when the repository reports all sectors
        // checked; a missing box is skipped, but the adapter is still refreshed.
        CheckBox view = (CheckBox) getActivity().findViewById(R.id.filter_select_all_btn);

        if (SectorRepository.getInstance().areAllSectorsChecked()) {
            if (view != null) {
                view.setChecked(true);
            }
        } else {
            if (view != null) {
                view.setChecked(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void fitListHeight(SectorAdapter adapter) {
        if (listView != null && adapter != null) {

            // Sums the padding, each row measured without limits through measure(0, 0), and one
            // divider between each pair of rows.
            int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
            View listItem = null;
            int listItemHeight = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                listItem = adapter.getView(i, null, listView);
                if (listItem instanceof ViewGroup) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(0, 0);
                listItemHeight = listItem.getMeasuredHeight();
                totalHeight += listItemHeight;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // With zero rows this term is minus one divider, which the header allowance below adds
            // back, so the height becomes the padding, or the padding plus one divider with the
            // offers header.
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);

            // Headers are not measured; each one counts as the last row's height plus one divider.
            // Example: padding 20, three rows of 100 and divider 2 give 20 + 300 + 4 = 324, then
            // 324 + 204 = 528 with the offers header or 324 + 102 = 426 without it.
            if(this.showOnlyWithOffers) {
                params.height = totalHeight + ((listItemHeight * 2) + (listView.getDividerHeight() * 2));
            }else{
                params.height = totalHeight + (listItemHeight + listView.getDividerHeight());
            }
            listView.setLayoutParams(params);

        }
    }



    /**
     * Copies the saved filter id from ConfigurationUtil into both the presenter and the
     * repository, then sets the only-offers box from the saved setting and the select-all box from
     * the repository. It does nothing while the fragment has no activity, and it needs presenter
     * to be set.
     */
    private void loadFilterState(){

        // obtenemos el id de usuario, ya sea para leer el de antes o el nuevo
        if(getActivity()!=null) {

            String userID = ConfigurationUtil.getUserFilterSettings(getActivity());
            // Seteamos el id del presenter
            presenter.setFilterNames(userID);
            // Y el id del modelo
            SectorRepository.getInstance().setFilter(userID);

            CheckBox viewCheckOnlyOffers = (CheckBox) getActivity().findViewById(R.id.filter_only_offers_btn);
            if (viewCheckOnlyOffers != null) {
                viewCheckOnlyOffers.setChecked(ConfigurationUtil.getUserFilterHasOffer(getActivity()));
            }

            CheckBox view = (CheckBox) getActivity().findViewById(R.id.filter_select_all_btn);
            if (view != null) {
                view.setChecked(SectorRepository.getInstance().areAllSectorsChecked());
            }

        }
    }


}
