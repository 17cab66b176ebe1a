/*
 * Hosts a mall screen whose three child fragments, for brochures, stores and map, each sit in
 * their own frame, with a three-state toggle that shows one frame and hides the others. On
 * extra-large screens a store detail pane is added as well, slid in by showStoreDetails and
 * collapsed by hideStoreDetails. The selected tab is held in a static field. It is seeded once by
 * the constructor's flags, saved to instance state and restored from it. The children are built
 * from onActivityCreated or setMall, after the view exists, since the build reads views through
 * getView.
 */
package de.zenrorix.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Store;

import org.dorleren.multistatetogglebutton.ThreeStateToggleButton;
import org.dorleren.multistatetogglebutton.ToggleButton;

/**
 * Registers as the new-store listener, but the listener callbacks below take no action.
 */
public class MallNavigationFragment extends Fragment implements
        AlertMapFragment.OnNewStoreLoadedListener {

    public static final String MALL_BROCHURES_FRAGMENT = "mallBrochuresFragment";

    public static final String MALL_STORES_FRAGMENT = "mallStoresFragment";

    public static final String MALL_STORE_DETAIL_FRAGMENT = "mallStoreDetailFragment";

    public static final String MALL_MAP_FRAGMENT = "mallMapFragment";
    
    /**
     * Match the toggle's button positions set in initToggleMallButton: 0 brochures, 1 stores, 2
     * map.
     */
    private static final int BROCHURES_FRAGMENT_INDEX = 0;
    
    private static final int STORES_FRAGMENT_INDEX = 1;
    
    private static final int MAP_FRAGMENT_INDEX = 2;
    
    /**
     * Milliseconds for the store detail pane to collapse.
     */
    private static final long FRAGMENT_ANIMATE_DURATION = 800;

    public static final String SELECTED_MALL_TAB_KEY = "selectedMallTabKey";

    Mall mMall;

    private MallBrochuresFragment mMallBrochuresFragment;

    private MallStoresFragment mMallStoresFragment;

    private MallStoreDetailFragment mMallStoreDetailFragment;

    private MallMapFragment mMallMapFragment;

    /**
     * Static, so the selected tab outlives this fragment's instances and is shared by all of them;
     * it starts at 0, the brochures tab.
     */
    private static int mSelectedToggleMall;

    private MallFragment mParent;

    /**
     * One-shot requests for the opening tab, read and cleared by hideUnselectedFragments.
     */
    private boolean mToMap, mToStores, mOpenNew;
    
    private ThreeStateToggleButton  toggleMallButton;

    public MallNavigationFragment() {
    }
    
    /**
     * Arguments are held only in fields; an instance made with the empty constructor has no mall,
     * and onActivityCreated then builds no children until setMall is called.
     */
    public MallNavigationFragment(Mall mall, MallFragment parent,
            boolean toMap, boolean toStores, boolean openNew) {
        super();
        this.mMall = mall;
        mParent = parent;
        mToMap = toMap;
        mToStores = toStores;
        mOpenNew = openNew;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(
                R.layout.mall_navigation_fragment, container,
                false);
        
        return mainView;
    }

    /**
     * Each of the stores, brochures and map fragments found under its tag is removed in its own
     * transaction and kept in its field; tags with no fragment are skipped, and commits allow
     * state loss so removal also works after state was saved.
     */
    public void removeMallDetailFragments(FragmentManager fm) {
        mMallStoresFragment = (MallStoresFragment) fm
                .findFragmentByTag(MALL_STORES_FRAGMENT);
        if (mMallStoresFragment != null)
            fm.beginTransaction().remove(mMallStoresFragment)
                    .commitAllowingStateLoss();

        mMallBrochuresFragment = (MallBrochuresFragment) fm
                .findFragmentByTag(MALL_BROCHURES_FRAGMENT);
        if (mMallBrochuresFragment != null)
            fm.beginTransaction().remove(mMallBrochuresFragment)
                    .commitAllowingStateLoss();

        mMallMapFragment = (MallMapFragment) fm
                .findFragmentByTag(MALL_MAP_FRAGMENT);
        if (mMallMapFragment != null)
            fm.beginTransaction().remove(mMallMapFragment)
                    .commitAllowingStateLoss();
       
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Children are built only when a mall was given; otherwise setMall builds them later.
        if (mMall != null)
            initMallNavigationFragment();
    }

    public void setMall(Mall mall) {
        // A null mall is ignored and the current children stay.
        if (mall == null)
            return;
        mMall = mall;
        initMallNavigationFragment();
    }

    private void initMallNavigationFragment() {
        // The child fragment manager ties the children's lifecycle to this fragment.
        FragmentManager fm = getChildFragmentManager();
        // Only extra-large screens get a detail pane; elsewhere mMallStoreDetailFragment stays
        // unset and showStoreDetails does nothing.
        if (isXLargeScreen()) {
            mMallStoreDetailFragment = new MallStoreDetailFragment(this);
            FragmentTransaction ftDetail = fm.beginTransaction();
            ftDetail.replace(R.id.content_frame_mall_ticker_store,
                    mMallStoreDetailFragment, MALL_STORE_DETAIL_FRAGMENT);
            ftDetail.commitAllowingStateLoss();
            // Hidden at once without animation, so the pane only appears through showStoreDetails.
            hideStoreDetails(true);
        }

        mMallStoresFragment = new MallStoresFragment();
        mMallStoresFragment.initFragment(this, mMall);
        mMallStoresFragment.setHasOptionsMenu(true);
     
            // Each child goes into its own frame by replace, so calling setMall again swaps old
            // children for new ones instead of stacking them.
            FragmentTransaction ftStores = fm.beginTransaction();
            ftStores.replace(R.id.content_frame_mall_stores,
                    mMallStoresFragment, MALL_STORES_FRAGMENT);
            ftStores.commitAllowingStateLoss();
        
        // Brochures are requested with the location parameters known at build time.
        String locationParams = LocationHelper.getLocationParams();
        mMallBrochuresFragment = MallBrochuresFragment.newInstance(mMall, locationParams);
        mMallBrochuresFragment.setHasOptionsMenu(true);
        FragmentTransaction ftBrochures = fm.beginTransaction();
        ftBrochures.replace(R.id.content_frame_mall_brochures, mMallBrochuresFragment,
                MALL_BROCHURES_FRAGMENT);
        ftBrochures.commitAllowingStateLoss();

        mMallMapFragment = new MallMapFragment(mMall); 
        mMallMapFragment.setHasOptionsMenu(true);
        FragmentTransaction ftMap = fm.beginTransaction();
        ftMap.replace(R.id.content_frame_mall_map, mMallMapFragment,
                MALL_MAP_FRAGMENT);
        ftMap.commitAllowingStateLoss();

        // Frames are hidden before the toggle is set up, so the toggle starts on the tab that
        // stays visible.
        hideUnselectedFragments();
        initToggleMallButton();
        
        // The custom action bar title is set only when a parent exists and the screen is not large
        // in landscape; the cast expects the host activity to be a BaseFragmentActivity.
        if(mParent != null && !isLargeAndLandScreen())
        {
            ActionBar actionBar = ((BaseFragmentActivity)getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);           
            initCustomTitle(mMall.getName(), mMall.getCity());
        }
    }
    
    private void initToggleMallButton() {
        toggleMallButton = (ThreeStateToggleButton) getView().findViewById(R.id.mall_navigation_toggle_button);
        // Starts on the stored selection; the three labels follow the index constants.
        toggleMallButton.setValue(mSelectedToggleMall);
        toggleMallButton.setButtonText(0, getResources().getString(R.string.menu_item_offers));
        toggleMallButton.setButtonText(1, getResources().getString(R.string.menu_item_stores));
        toggleMallButton.setButtonText(2,getResources().getString(R.string.menu_item_map));
        toggleMallButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {            
            @Override
            public void onValueChanged(int value) {
                // Frames are looked up on every change, and picking any tab collapses the detail
                // pane with animation.
                View v = getView();
                View storesFrame = v.findViewById(R.id.content_frame_mall_stores);
                View brochuresFrame = v.findViewById(R.id.content_frame_mall_brochures);
                View mapFrame = v.findViewById(R.id.content_frame_mall_map);

                // Each case records the tab and shows its frame, and hides the other two only when
                // both are found.
                switch (value) {
                case BROCHURES_FRAGMENT_INDEX:
                    mSelectedToggleMall = BROCHURES_FRAGMENT_INDEX;
                    hideStoreDetails(false);
                    if (v != null) {
                        if (brochuresFrame != null) {
                            brochuresFrame.setVisibility(View.VISIBLE);
                        }
                        
                        if (storesFrame != null && mapFrame != null) {
                            storesFrame.setVisibility(View.GONE);
                            mapFrame.setVisibility(View.GONE);
                        }
                    }
                    break;
                case STORES_FRAGMENT_INDEX:
                    mSelectedToggleMall = STORES_FRAGMENT_INDEX;
                    hideStoreDetails(false);
                    if (v != null) {
                        if (storesFrame != null) {
                            storesFrame.setVisibility(View.VISIBLE);
                        }
                        if (brochuresFrame != null && mapFrame != null) {
                            brochuresFrame.setVisibility(View.GONE);
                            mapFrame.setVisibility(View.GONE);
                        }
                        
                    }
                    break;
                case MAP_FRAGMENT_INDEX:
                	mSelectedToggleMall = MAP_FRAGMENT_INDEX;
                	hideStoreDetails(false);
                	if (v != null) {
                		if (mapFrame != null) {
                			mapFrame.setVisibility(View.VISIBLE);
                		}
                		if (storesFrame != null && brochuresFrame != null) {
                			storesFrame.setVisibility(View.GONE);
                			brochuresFrame.setVisibility(View.GONE);
                		}
                	}
                	break;
                }
            }
         });
    }
    
    private void hideUnselectedFragments() {
        // Flags are checked in the order map, stores, brochures; the first one set wins and is
        // cleared, so a later rebuild keeps the tab the user picked, and with no flag set the
        // static selection stays as it was.
        if (mToMap) {
            mSelectedToggleMall = MAP_FRAGMENT_INDEX;
            mToMap = false;
        } else if (mToStores) {
            mSelectedToggleMall = STORES_FRAGMENT_INDEX;
            mToStores = false;
        } else if (mOpenNew) {
        	mSelectedToggleMall = BROCHURES_FRAGMENT_INDEX;
        	mOpenNew = false;
        }
        
        // Only the selected frame keeps its visibility: with index 2 the stores and brochures
        // frames become gone and the map frame is left untouched.
        if (mSelectedToggleMall != STORES_FRAGMENT_INDEX) {
            getView().findViewById(R.id.content_frame_mall_stores).setVisibility(View.GONE);
        }
        if (mSelectedToggleMall != BROCHURES_FRAGMENT_INDEX) {
         getView().findViewById(R.id.content_frame_mall_brochures).setVisibility(View.GONE);
        }
        if (mSelectedToggleMall != MAP_FRAGMENT_INDEX) {
         getView().findViewById(R.id.content_frame_mall_map).setVisibility(View.GONE);
        }
    }
       
    @Override
    public void onNewStoreLoaded(Store store) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    	// Restores the tab only when it was saved; before initToggleMallButton runs there is no
    	// toggle, so only the static field changes.
    	if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_MALL_TAB_KEY)) {
    		int instanceMallState = savedInstanceState.getInt(SELECTED_MALL_TAB_KEY);
    		
    		savedInstanceState.remove(SELECTED_MALL_TAB_KEY);

    		mSelectedToggleMall = instanceMallState;
    		if (toggleMallButton != null) {
				toggleMallButton.setValue(mSelectedToggleMall);
			}
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(SELECTED_MALL_TAB_KEY, mSelectedToggleMall);
    }

    public String getMallId() {
        // Gives "-1" when no mall is set; a mall with id 42 gives "42".
        return Integer.toString(mMall != null ? mMall.getId() : -1);
    }


    
    private void initCustomTitle(String mallName, String mallAddress) {
        // When called from initMallNavigationFragment the third argument is always true, because
        // that caller already excludes large landscape screens.
        if(mParent != null)
            mParent.initCustomTitle(mallName, mallAddress, !isLargeAndLandScreen());
    }

    public boolean isLargeAndLandScreen() {
        // Masks the size bits of screenLayout, so LARGE and XLARGE pass, and also requires
        // landscape orientation.
        return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    
    private boolean isXLargeScreen() {
        // Only XLARGE passes the masked size check; LARGE and smaller do not.
        return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * Animates the height of a view from start down by end over the given duration.
     */
    private void animateViewHeight(final View v, final int start, final int end,
            long duration, final Animation.AnimationListener listener) {

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height falls linearly with progress: with start and end both 1000, at
                // progress 0.5 the drop is 500 and the height 500. The close icon hides once the
                // drop exceeds start / 2 (integer division), here right after halfway, which needs
                // mMallStoreDetailFragment to be set.
                final float deltaHeight = (end) * interpolatedTime;
                if(deltaHeight > start/2) {
                	mMallStoreDetailFragment.hideCloseIconContainer();
                }
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = (int) (start - deltaHeight);
                v.setLayoutParams(params);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the view's bounds change, so layout is redone on each frame.
                return true;
            }
        };
        if (listener != null)
            a.setAnimationListener(listener);
        a.setDuration(duration);
        v.startAnimation(a);
    }

    
    public void showStoreDetails(Store store) {
        // Acts only when the detail pane exists, which needs an extra-large screen and a completed
        // build.
        if (mMallStoreDetailFragment != null) {
            mMallStoreDetailFragment.setStore(store);
            mMallStoreDetailFragment.showBrochureList();
            mMallStoreDetailFragment.showCloseIconContainer();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Enter, exit, pop-enter and pop-exit all use the bottom slide animations.
            ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, 
            		R.anim.slide_out_to_bottom);
            ft.show(mMallStoreDetailFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void hideStoreDetails(final boolean animate) {
        // Does nothing when the pane is absent or already hidden; the start height is measured on
        // this fragment's whole view, not on the pane.
        if (mMallStoreDetailFragment != null && !mMallStoreDetailFragment.isHidden()) {
            int startHeight = getView().getMeasuredHeight();
            final Animation.AnimationListener listenerHide = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMallStoreDetailFragment.getView().setVisibility(View.VISIBLE);
                }
            };
            // Runs after the collapse, hiding the pane's view and the fragment before the height
            // is reset.
            final Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mMallStoreDetailFragment != null) {
                        final View storeDetailView = mMallStoreDetailFragment.getView();
                    	storeDetailView.setVisibility(View.GONE);
                        hideMallStoreDetailsFragment();
                        int startHeight = getView().getMeasuredHeight();
                        // With end 0 and duration 0 the drop stays 0, so the height goes straight
                        // back to startHeight; listenerHide then makes the view visible again,
                        // leaving only the fragment transaction for the next show.
                        animateViewHeight(storeDetailView, startHeight, 0, 0, listenerHide);
                    } 
                }
            };
            final View storeDetailView = mMallStoreDetailFragment.getView();
            // The brochure list is hidden on every path, with or without animation.
            mMallStoreDetailFragment.hideBrochureList();
            if (storeDetailView != null) {
                // Without animation the view disappears at once and the fragment is hidden
                // directly. Otherwise the collapse runs and its end listener hides the fragment
                // and restores the height.
                if (!animate) {
                	mMallStoreDetailFragment.hideCloseIconContainer();
                	storeDetailView.setVisibility(View.GONE);
                	hideMallStoreDetailsFragment();
                } else {
                	animateViewHeight(storeDetailView, startHeight, startHeight, FRAGMENT_ANIMATE_DURATION, listener);
                }
            } else {
                // With no view yet, only the fragment is hidden.
                hideMallStoreDetailsFragment();
            }
        }
       
    }
    
    private void hideMallStoreDetailsFragment() {
    	FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(mMallStoreDetailFragment);
        ft.commitAllowingStateLoss();
    }

    public void showMallMap() {
    	// Acts only once the toggle is built; mMallMapFragment is assigned earlier in the same
    	// build, so it is set by then.
    	if (toggleMallButton != null) {
	        toggleMallButton.setValue(MAP_FRAGMENT_INDEX);
	        mMallMapFragment.animateToMallLocation();
    	}
    }

    @Override
    public void onListRefresh() {
        
    }

    @Override
    public void onLoadFinished(int numStores) {
        
    }

}
