/*
 * Hosts a ticker's detail screen, which switches between a grid of offers and a map of stores
 * through a two-state toggle, and on extra-large screens adds a store detail panel that slides in
 * and out. The ticker's id, type, name, locality, content URI and map position come from a Bundle
 * via setExtras before the view is built. onActivityCreated adds the grid, map and optional store
 * fragments to the child fragment manager and then passes the ticker URI to them. The selected
 * section is kept in a static field, so every instance shares it, and it is also written to the
 * saved state.
 */
package de.zenrorix.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;

import org.dorleren.multistatetogglebutton.ToggleButton;
import org.dorleren.multistatetogglebutton.TwoStateToggleButton;

public class TickerDetailsFragment extends Fragment implements AlertMapFragment.OnNewStoreLoadedListener {

    private TickerDetailsGridFragment mTickerDetailsGridFragment;

    private AlertMapFragment mAlertMapFragment;
    private AlertStoreDetailFragment mAlertStoreDetailFragment;
    /**
     * Static, so the grid/map choice outlives this instance and is reused by the next one in the
     * same process; 0 means grid and 1 means map.
     */
    private static int mSelectedToggleAlert = 0;
    private String mTickerName, mLocality, mObjectId, mType;
    private LatLng mMapLatLng;
    private TwoStateToggleButton toggleAlertButton;
    private Uri mUri;
    /**
     * Full height of the store detail view, measured the first time it is hidden and then reused
     * as the start height of the collapse animation.
     */
    private int mStoreDetailsHeight = 0;
    private TickerFragment mParent;
    public static final String SELECTED_ALERTS_SECTION_KEY = "selectedAlertsSectionKey";
    private static final int GRID_FRAGMENT = 0;
    private static final int MAP_FRAGMENT = 1;

    public static final String ALERT_MAP_FRAGMENT = "alertMapFragment";
    public static final String ALERT_GRID_FRAGMENT = "alertGridFragment";
    public static final String STORE_DETAIL_FRAGMENT = "storeDetailFragment";

    /**
     * Milliseconds for the store detail collapse animation.
     */
    private static final long FRAGMENT_ANIMATE_DURATION = 800;

    public TickerDetailsFragment() {
    }

    /**
     * Loads the extras at once, so the ticker fields are set before onActivityCreated reads mUri
     * and mTickerName.
     */
    public TickerDetailsFragment(Bundle extras, TickerFragment parent) {
        super();
        this.setExtras(extras);
        mParent = parent;
    }

    public TickerDetailsFragment(TickerFragment parent) {
        super();
        mParent = parent;
    }

    /**
     * Bundle.getDouble returns 0.0 for a missing key, so without "lat" or "lng" the map position
     * becomes 0,0 instead of staying null.
     */
    public void setExtras(Bundle extras) {
        mObjectId = extras.getString("objectId");
        mTickerName = extras.getString("subject");
        mLocality = extras.getString("locality");
        mUri = (Uri) extras.getParcelable("ticker_uri_key");
        mType = extras.getString("type");
        double lat = extras.getDouble("lat");
        double lon = extras.getDouble("lng");
        mMapLatLng = new LatLng(lat, lon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticker_details_fragment, container, false);
    }
    
    /**
     * Removes the ticker detail's grid and map fragments from the given fragment manager.
     * @param supportFragmentManager the fragment manager holding the fragments to remove
     */
    public void removeTickerDetailFragments(FragmentManager supportFragmentManager){
        // Finds each child by the tag it was added with and removes it in its own transaction; a
        // tag with no fragment is skipped.
        mTickerDetailsGridFragment = (TickerDetailsGridFragment)supportFragmentManager.findFragmentByTag(ALERT_GRID_FRAGMENT);
        if (mTickerDetailsGridFragment != null) {
            supportFragmentManager.beginTransaction().remove(mTickerDetailsGridFragment).commitAllowingStateLoss();
        }
        mAlertMapFragment = (AlertMapFragment)supportFragmentManager.findFragmentByTag(ALERT_MAP_FRAGMENT);
        if (mAlertMapFragment != null) {
            supportFragmentManager.beginTransaction().remove(mAlertMapFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All children go into the child fragment manager, so they live and die with this
        // fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        // The store detail panel exists only on extra-large screens; on smaller ones
        // mAlertStoreDetailFragment stays null and showStoreDetails and hideStoreDetails do
        // nothing.
        if (isXLargeScreen()) {
            mAlertStoreDetailFragment = new AlertStoreDetailFragment(this);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame_ticker_store, mAlertStoreDetailFragment, STORE_DETAIL_FRAGMENT)
                    .commitAllowingStateLoss();
            // Right after the commit the store fragment is not hidden and has no view yet, so
            // hideStoreDetails takes its no-view branch and hides it in a later transaction, which
            // keeps the panel closed at start.
            hideStoreDetails(true);
        }
        mTickerDetailsGridFragment = new TickerDetailsGridFragment(this);
        mTickerDetailsGridFragment.setHasOptionsMenu(true);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_ticker_grid, mTickerDetailsGridFragment, ALERT_GRID_FRAGMENT)
                .commitAllowingStateLoss();
        mAlertMapFragment = new AlertMapFragment();
        mAlertMapFragment.setParentFragment(this);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_ticker_map, mAlertMapFragment, ALERT_MAP_FRAGMENT)
                .commitAllowingStateLoss();

        // Applies the saved section: map selected hides the grid frame, any other value hides the
        // map frame.
        if (mSelectedToggleAlert == MAP_FRAGMENT) {
            getView().findViewById(R.id.content_frame_ticker_grid).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.content_frame_ticker_map).setVisibility(View.GONE);
        }
        
        toggleAlertButton = (TwoStateToggleButton) getView().findViewById(R.id.alert_detail_toggle_button);
        // Index 0 is the offers grid and index 1 the map, matching GRID_FRAGMENT and MAP_FRAGMENT.
        toggleAlertButton.setValue(mSelectedToggleAlert);
        toggleAlertButton.setButtonText(0, getResources().getString(R.string.menu_item_offers));
        toggleAlertButton.setButtonText(1, getResources().getString(R.string.menu_item_map));

        toggleAlertButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                View rootView = getView();

                // Each branch records the choice in the static field first, so onSaveInstanceState
                // and later instances see it even if the root view is already gone.
                switch (value) {
                case GRID_FRAGMENT:
                    mSelectedToggleAlert = GRID_FRAGMENT;
                    // Returning to the grid also collapses the store detail panel without
                    // animation.
                    hideStoreDetails(false);
                    if (rootView != null) {
                        View tickerGrid = rootView.findViewById(R.id.content_frame_ticker_grid);
                        View tickerMap = rootView.findViewById(R.id.content_frame_ticker_map);
                        if (tickerGrid != null && tickerMap != null) {
                            tickerGrid.setVisibility(View.VISIBLE);
                            tickerMap.findViewById(R.id.content_frame_ticker_map).setVisibility(View.GONE);
                        }
                    }
                    break;
                case MAP_FRAGMENT:
                    mSelectedToggleAlert = MAP_FRAGMENT;
                    if (rootView != null) {
                        View tickerGrid = rootView.findViewById(R.id.content_frame_ticker_grid);
                        View tickerMap = rootView.findViewById(R.id.content_frame_ticker_map);
                        if (tickerGrid != null && tickerMap != null) {
                            tickerGrid.setVisibility(View.GONE);
                            tickerMap.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
        }});

        // Transactions committed above are not yet run here, so the grid's view may not exist; the
        // grid then only stores the URI and loads it when its own view is created.
        if (mUri != null) {
            displayTickerDetails(mUri);
        }
        // Only in single-pane mode with a parent is the default action bar title replaced by the
        // custom toolbar title built from the ticker name and locality.
        if (mParent != null && !isShowingListAndDetail()) {
            ActionBar actionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar(); 
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            initCustomTitle(mTickerName, mLocality);
        }
    }
    
    /**
     * Switches the toggle to the map and then centers the map on the given store; nothing happens
     * before onActivityCreated has set the toggle.
     */
    public void showMapFragment(LatLng storeLatLng, int storeId){
        if (toggleAlertButton != null) {
            toggleAlertButton.setValue(MAP_FRAGMENT);
            //center the map to the store
            if (mAlertMapFragment != null) {
                mAlertMapFragment.centerMap(storeLatLng, storeId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Relies on onActivityCreated having run first, as it does in the fragment lifecycle, because
     * toggleAlertButton is set there.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            int selectedAlerts = savedInstanceState.getInt(SELECTED_ALERTS_SECTION_KEY);
            toggleAlertButton.setValue(selectedAlerts);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_ALERTS_SECTION_KEY, mSelectedToggleAlert);
    }

    public String getObjectId() {
        return mObjectId;
    }

    public String getTickerType() {
        return mType;
    }

    public LatLng getMapLatLng() {
        return mMapLatLng;
    }

    /**
     * Fills the activity's toolbar with the title and an optional second line for the locality;
     * clicking the title or its container asks the parent to show the ticker list. Nothing is
     * changed when the activity is gone or the title is null.
     */
    private void initCustomTitle(final String title, final String locality) {
        final View.OnClickListener titleListener = new View.OnClickListener() {
            public void onClick(final View v) {
                if (mParent != null) {
                    mParent.showTickerListFragment();
                }
            }
        };
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null && title != null) {
            Toolbar toolBar = homeActivity.getToolBar();
            View upIcon = toolBar.findViewById(R.id.up_icon);
            upIcon.setVisibility(View.VISIBLE);
            TextView titleTextView = (TextView)toolBar.findViewById(R.id.custom_action_bar_title);
            titleTextView.setText(title);
            titleTextView.setOnClickListener(titleListener);
            if (locality != null) {
                TextView secondLineTextView = (TextView) toolBar.findViewById(R.id.title_page);
                secondLineTextView.setText(locality);
                secondLineTextView.setVisibility(View.VISIBLE);
            }
            View toolContainerView = toolBar.findViewById(R.id.custom_title_container);
            toolContainerView.setOnClickListener(titleListener);
        }
    }

    /**
     * True only for a large or bigger screen in landscape on API level 16 or higher, which is when
     * list and detail are shown side by side.
     */
    public boolean isShowingListAndDetail() {
        boolean largeScreenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return largeScreenSize && landscape && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
    
    /**
     * The screen size bits are masked out of screenLayout; XLARGE is the highest size class, so
     * this holds only for extra-large screens.
     */
    private boolean isXLargeScreen(){
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onNewStoreLoaded(Store store) {
        
    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public void onLoadFinished(int size) {
        
    }

    /**
     * Makes the toggle visible again after notifyNoTicker hid it, then asks the grid to load the
     * URI and the map to fetch its stores.
     */
    public void displayTickerDetails(Uri uri) {
        if (toggleAlertButton != null) {
            toggleAlertButton.setVisibility(View.VISIBLE);
        }
        if (mTickerDetailsGridFragment != null) {
            mTickerDetailsGridFragment.displayTickerDetails(uri);
        }
        if (mAlertMapFragment != null) {
            mAlertMapFragment.getStores(true);
        }
    }
    
    /**
     * With no grid fragment there is nothing unread, so true is returned.
     */
    public boolean isAllRead(){
        return mTickerDetailsGridFragment == null ? true : mTickerDetailsGridFragment.isAllRead();
    }
    
    /**
     * Expects the grid fragment to exist, as it does after onActivityCreated.
     */
    public void markAllRead(){
        mTickerDetailsGridFragment.showMarkAsReadDialog(getActivity());
    }

    /**
     * Notify user that there is no tickers present and unselect selected ticker;
     */
    public void notifyNoTicker() {
        if (mAlertMapFragment != null) {
            mAlertMapFragment.resetMap();
        }
        if (mTickerDetailsGridFragment != null) {
            mTickerDetailsGridFragment.notifyNoTicker();
        }
        if (toggleAlertButton != null) {
            // Resets the shared choice to the grid and hides the toggle until displayTickerDetails
            // shows it again.
            mSelectedToggleAlert = 0;
            toggleAlertButton.setValue(mSelectedToggleAlert);
            toggleAlertButton.setVisibility(View.GONE);
        }
        // Cleared so getObjectId and getTickerType return null while no ticker is selected.
        mObjectId = null;
        mType = null;
    }

    /**
     * Sets the view's height to initHeight - deltaHeight * interpolatedTime on each frame; for
     * example initHeight 300 and deltaHeight 300 give 150 at halfway and 0 at the end.
     * willChangeBounds returns true because the view's size changes.
     */
    private void animateViewHeight(final View view, final int initHeight, final int deltaHeight, long duration, Animation.AnimationListener listener) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (initHeight - deltaHeight * interpolatedTime);
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * Show store detail fragment
     */
    public void showStoreDetails(Store store){
        // Does nothing unless the store panel was created, which happens only on extra-large
        // screens.
        if (mAlertStoreDetailFragment != null) {
            mAlertStoreDetailFragment.setStore(store);
            mAlertStoreDetailFragment.showBrochureList();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same slide animations are given for entry, exit and both back-stack cases.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            fragmentTransaction.show(mAlertStoreDetailFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    
    public int getStoreDetailHeight(){
        return mStoreDetailsHeight;
    }

    public void hideStoreDetails(boolean isAnimated) {
        // Already hidden or absent panels are left alone, so repeated calls are harmless.
        if (mAlertStoreDetailFragment != null && !mAlertStoreDetailFragment.isHidden()) {
            
            final Animation.AnimationListener listenerHide = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    //set visible in next cycle
                    mAlertStoreDetailFragment.getView().setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            
            // After the collapse the view is set to GONE, the fragment is hidden, and a
            // zero-length animation with no delta sets the height back to the saved full height;
            // listenerHide then makes the view visible again so the next show starts at full size.
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mAlertStoreDetailFragment != null) {
                        View storeDetailView = mAlertStoreDetailFragment.getView();
                        storeDetailView.setVisibility(View.GONE);
                        //change height in next cycle
                        hideStoreDetailsFragment();
                        animateViewHeight(storeDetailView, mStoreDetailsHeight, 0, 0, listenerHide);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            };

            View storeDetailView = mAlertStoreDetailFragment.getView();
            mAlertStoreDetailFragment.hideBrochureList();
            if (storeDetailView != null) {
                // Measured only while still zero, so later collapses start from the first measured
                // height rather than from a partly collapsed one.
                if (mStoreDetailsHeight == 0) {
                    mStoreDetailsHeight = storeDetailView.getMeasuredHeight();
                }
                // Without animation the view disappears at once and the fragment is hidden
                // directly. Otherwise the height animation and the cleanup run.
                if (!isAnimated) {
                    storeDetailView.setVisibility(View.GONE);
                    hideStoreDetailsFragment();
                } else {
                    // Passing the full height as both start and delta collapses the view from H to
                    // 0 over 800 ms.
                    animateViewHeight(storeDetailView, mStoreDetailsHeight, mStoreDetailsHeight, FRAGMENT_ANIMATE_DURATION, listener);
                }
            } else {
                // With no view yet only the fragment is hidden.
                hideStoreDetailsFragment();
            }
        }
    }

    /**
     * Hides the store fragment and clears the map's selected store, so no store remains marked
     * while the panel is closed.
     */
    private void hideStoreDetailsFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(mAlertStoreDetailFragment);
        ft.commitAllowingStateLoss();
        if (mAlertMapFragment != null) {
            mAlertMapFragment.resetSelectedStore();
        }
    }

    /**
     * With no grid fragment the screen counts as empty.
     */
    public boolean isEmpty() {
        return mTickerDetailsGridFragment != null ? mTickerDetailsGridFragment.isEmpty() : true;
    }
}
