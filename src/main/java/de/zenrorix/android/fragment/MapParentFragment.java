/*
 * Hosts a store map and a store list, adds both to the activity's fragment manager and shows or
 * hides each according to screen size, drawer selection and saved state. Whether the list was
 * showing is saved in the instance state and read back into mShowList on recreation;
 * onActivityCreated then applies it. On smaller screens, options menu items switch between map and
 * list. Filter, location and loading events from elsewhere are forwarded to the children, each
 * forwarder first finding the child again by tag. onStart and onStop open and close an analytics
 * session.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.zenrorix.android.FilterActivity;
import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.AnalyticsManager;

public class MapParentFragment extends Fragment {
    
    // Store Map, List Fragment
    private StoreMapFragment mStoreMapFragment;
    private StoreListFragment mStoreListFragment;
    /**
     * True when the list was showing before recreation; cleared only when the user picks the map
     * item.
     */
    private boolean mShowList = false;
    private static final String FRAGMENT_STATE_KEY = "fragmentStateKey";
    /**
     * Tags under which the children are registered, used to find them again by tag later.
     */
    public static final String STORE_MAP_FRAGMENT = "storeMapFragment";
    public static final String STORE_LIST_FRAGMENT = "storeListFragment";
    
    public MapParentFragment() {
        // Requires empty public constructor
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // New child instances are created on every onCreate, each given this fragment as its
        // parent.
        mStoreMapFragment = StoreMapFragment.newInstance(this);
        mStoreListFragment = StoreListFragment.newInstance(this);
        if (savedInstanceState != null && savedInstanceState.containsKey(FRAGMENT_STATE_KEY)) {
            mShowList = savedInstanceState.getBoolean(FRAGMENT_STATE_KEY, false);
        }
    }

    public StoreMapFragment getMapFragment() {
        return mStoreMapFragment;
    }

    public StoreListFragment getListFragment() {
        return mStoreListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list fragment's own showing flag is saved, not mShowList; false is stored when
        // the list fragment is null.
        boolean isListVisible  = false;
        if (mStoreListFragment != null) {
            isListVisible = mStoreListFragment.isShowing();
        }
        outState.putBoolean(FRAGMENT_STATE_KEY, isListVisible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Both children go into the activity's fragment manager, not a child manager, replacing
        // whatever occupies those containers; commitAllowingStateLoss lets the commits run even
        // after state has been saved, at the cost of losing them if it has.
        manager.beginTransaction().replace(R.id.store_map_fragment, mStoreMapFragment, STORE_MAP_FRAGMENT).commitAllowingStateLoss();
        manager.beginTransaction().replace(R.id.store_list_fragment, mStoreListFragment, STORE_LIST_FRAGMENT).commitAllowingStateLoss();
        boolean isListVisible  = false;
        if (mStoreListFragment != null) {
            isListVisible = mStoreListFragment.isShowing();
        }
        HomeActivity activity = (HomeActivity) getActivity();
        boolean isLargeAndLandScreen = activity.isLargeAndLandScreen();
        // We show the list if it was showing on a smaller screen previously
        if (((mStoreListFragment != null && isLargeAndLandScreen) || isListVisible)
                && activity.getDrawerSelection() == 1) {
            // Example: a large landscape screen with drawer item 1 selected shows the list even
            // when isListVisible is false; on a smaller screen the list is shown only if it
            // reports itself showing.
            manager.beginTransaction().show(mStoreListFragment).commitAllowingStateLoss();
            activity.setDrawerItem(1, false);
        } else {
            // The list is hidden only when neither its own flag nor the restored mShowList says it
            // was visible; a small screen restored with mShowList true keeps the list and hides
            // the map below.
            if (mStoreListFragment != null && !isListVisible && !mShowList) {
                manager.beginTransaction().hide(mStoreListFragment).commitAllowingStateLoss();
            }
        }
        // Hide map if we have a list and its on a smaller screen
        if (mStoreMapFragment != null && mShowList && !isLargeAndLandScreen) {
            manager.beginTransaction().hide(mStoreMapFragment).commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so each started period of the fragment is one analytics session.
        AnalyticsManager.onEndSession(getActivity());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(getActivity());
    }

    /**
     * Clears the toolbar progress indicator before calling super.onDetach, while getActivity still
     * returns the host.
     */
    @Override
    public void onDetach() {
        ((HomeActivity)getActivity()).changeToolBarProgressVisibility(View.GONE);
        super.onDetach();
    }
    
    public void onFilterChanged() {
        checkStoreMapFragment();
        if (mStoreMapFragment != null) {
            mStoreMapFragment.onFilterChanged();
        }
    }
    
    public void onLocationChanged() {
        checkStoreMapFragment();
        if (mStoreMapFragment != null) {
            mStoreMapFragment.onLocationChanged();
        }
    }
    
    /**
     * Refreshes the map reference by tag; findFragmentByTag returns null when nothing is
     * registered, so the field may become null and callers check it.
     */
    private void checkStoreMapFragment() {
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                mStoreMapFragment = (StoreMapFragment)manager.findFragmentByTag(STORE_MAP_FRAGMENT);
            }
        }
    }

    /**
     * List events are forwarded to the list fragment found by tag and are dropped if none is
     * registered.
     */
    public void loadNewStore(Store store) {
        checkStoreListMapFragment();
        if (mStoreListFragment != null) {
            mStoreListFragment.loadNewStore(store);
        }
    }
    
    public void refreshList() {
        checkStoreListMapFragment();
        if (mStoreListFragment != null) {
            mStoreListFragment.refreshList();
        }
    }
    
    public void loadFinished(int offset) {
        checkStoreListMapFragment();
        if (mStoreListFragment != null) {
            mStoreListFragment.loadFinished(offset);
        }
    }
    
    /**
     * Looks up both children by tag and removes each one that is present in its own transaction;
     * the fields keep the references found.
     */
    public void removeStoreMapFragments(FragmentManager manager) {
        mStoreMapFragment = (StoreMapFragment)manager.findFragmentByTag(STORE_MAP_FRAGMENT);
        if (mStoreMapFragment != null) {
            manager.beginTransaction().remove(mStoreMapFragment).commitAllowingStateLoss();
        }
        mStoreListFragment = (StoreListFragment)manager.findFragmentByTag(STORE_LIST_FRAGMENT);
        if (mStoreListFragment != null) {
            manager.beginTransaction().remove(mStoreListFragment).commitAllowingStateLoss();
        }
    }
    
    /**
     * Same lookup as checkStoreMapFragment, for the list tag.
     */
    private void checkStoreListMapFragment() {
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            if (manager != null) {
                mStoreListFragment = (StoreListFragment)manager.findFragmentByTag(STORE_LIST_FRAGMENT);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HomeActivity activity = (HomeActivity)getActivity();
        if (activity != null) {
            boolean isListVisible  = false;
            if (mStoreListFragment != null) {
                isListVisible = mStoreListFragment.isShowing();
            }
            boolean isLargeAndLandScreen = activity.isLargeAndLandScreen();
            boolean hideMapMenu = true;
            // Map-related items appear only when the drawer is closed and drawer item 1 is
            // selected; otherwise filter, list, map and search are all hidden.
            if (!HomeActivity.isDrawerOpen && activity.getDrawerSelection() == 1) {
                hideMapMenu = false;
            }
            MenuItem filterItem = menu.findItem(R.id.menu_filter);
            if (filterItem  != null) {
                filterItem.setVisible(!hideMapMenu);
            }
            MenuItem listItem = menu.findItem(R.id.menu_list);
            if (listItem  != null) {
                // Example: small screen, drawer closed on item 1, list not showing and mShowList
                // false gives the list item visible and the map item hidden; once the list reports
                // showing, the two swap.
                listItem.setVisible(!mShowList && !hideMapMenu && !isLargeAndLandScreen && !isListVisible);
            }
            MenuItem mapItem = menu.findItem(R.id.menu_list_map);
            if (mapItem  != null) {
                // mShowList shows the map button only under the same conditions as the list's flag.
                mapItem.setVisible((mShowList || isListVisible) && !hideMapMenu && !isLargeAndLandScreen);
            }
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem  != null) {
                searchItem.setVisible(!hideMapMenu);            
            }
        }
        
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Filter and search are consumed by returning true; the list and map toggles and any other
        // id return false, so normal menu processing goes on after this.
        boolean handled = true;
        int itemId = item.getItemId();
        // Library R ids are not constant, so no switch here
        if (itemId == R.id.menu_filter) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("withOnlyOffers", true);
            startActivity(intent);
        } else if (itemId == R.id.menu_search) {
            // Records the search type in a static field on HomeActivity, then starts the platform
            // search with app data type 3.
            HomeActivity.SEARCH_TYPE = "store_search";
            Activity activity = getActivity();
            if (activity != null) {
                Bundle appData = new Bundle();
                appData.putInt("type", 3);
                activity.startSearch(null, false, appData, false);
            }
        } else {
            if (itemId == R.id.menu_list) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (mStoreMapFragment != null) {
                    fm.beginTransaction().hide(mStoreMapFragment).commitAllowingStateLoss();
                }
                if (mStoreListFragment != null) {
                    fm.beginTransaction().show(mStoreListFragment).commitAllowingStateLoss();
                    // Sets the list's own showing flag, which onSaveInstanceState saves and
                    // onPrepareOptionsMenu reads; mShowList is left unchanged.
                    mStoreListFragment.setShowing(true);
                }
            } else if (itemId == R.id.menu_list_map) {
                // Clearing mShowList together with the list's flag lets the menu show the list
                // item again on smaller screens.
                mShowList = false;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (mStoreMapFragment != null) {
                    fm.beginTransaction().show(mStoreMapFragment).commitAllowingStateLoss();
                }
                if (mStoreListFragment != null) {
                    fm.beginTransaction().hide(mStoreListFragment).commitAllowingStateLoss();
                    mStoreListFragment.setShowing(false);
                }
            }
            handled = false;
        }
        return handled;
    }
}
