/*
 * Hosts a mall screen: it turns its inflated toolbar into the activity's support action bar with a
 * custom title, then, once a mall is known, builds a detail fragment and a navigation fragment and
 * places them by screen size and orientation. The mall and three one-shot flags arrive through the
 * constructor, newInstance or setMall, and initMallFragment hands the flags to the navigation
 * fragment before clearing them. On large landscape screens both fragments sit in two side-by-side
 * containers. Otherwise only the navigation fragment is placed in content_frame.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Mall;

public class MallFragment extends Fragment {

    public static final String MALL_DETAILS_FRAGMENT = "mallDetailsFragment";
    public static final String MALL_NAVIGATION_FRAGMENT = "mallNavigationFragment";
    private Mall mMall;
    private boolean mToMap;
    private boolean mToStores;
    private boolean mOpenNew;

    private MallDetailFragment mMallDetailsFragment;
    private MallNavigationFragment mMallNavigationFragment;

    private Toolbar mToolBar;
    private ProgressBar mToolbarProgress;
    /**
     * Static, so the value is shared by every MallFragment instance; it stays true until the first
     * initMallFragment call sets it to whether the split layout was used.
     */
    private static boolean mIsShowingDetails = true;

    public MallFragment() {
    }

    /**
     * These fields are not written into the fragment arguments, so an instance recreated by the
     * framework through the no-argument constructor has mMall null, and onActivityCreated then
     * waits for setMall.
     */
    public MallFragment(Mall mall, boolean toMap, boolean toStores, boolean openNew) {
        mMall = mall;
        mToMap = toMap;
        mToStores = toStores;
        mOpenNew = openNew;
    }

    public static MallFragment newInstance(Mall mall, boolean toMap, boolean toStores, boolean openNew) {
        return new MallFragment(mall, toMap, toStores, openNew);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.mall_fragment, container, false);
        ActionBarActivity activity = (ActionBarActivity) getActivity();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            mToolBar = toolbar;

            // find the toolbar progressbar
            mToolbarProgress = (ProgressBar) mToolBar.findViewById(R.id.toolbar_progress);
        }

        // After setSupportActionBar this is the toolbar's action bar; the home/up icon and default
        // title are hidden and custom display is enabled so that only the toolbar's own title
        // views show.
        final ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        String headerTitle = getString(R.string.header_mall);
        // exitOnClick is true here, so tapping the header title leads back to HomeActivity.
        initCustomTitle(headerTitle, true);

        return v;
    }

    /**
     * Expects a View visibility constant (VISIBLE, INVISIBLE or GONE); nothing happens when the
     * layout has no toolbar progress bar.
     */
    public void changeToolBarProgressVisibility(int visibility) {
        if (mToolbarProgress != null) {
            mToolbarProgress.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no mall yet, child fragments are not built; setMall triggers initialization later.
        if (mMall != null) {
            initMallFragment();
        }
    }

    public boolean isLargeAndLandScreen() {
        boolean isLarge = false;
        // screenLayout packs several fields into one int, so the size bucket is masked out first;
        // the >= test accepts both LARGE and XLARGE. An xlarge tablet held in landscape yields
        // true, a large one in portrait yields false.
        isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLarge && isLandscape;
    }

    /**
     * A null title leaves the main title untouched and a null pageTitle leaves the secondary
     * title_page view hidden or as it was.
     */
    public void initCustomTitle(String title, String pageTitle, boolean exitOnClick) {
        if (title != null) {
            initCustomTitle(title, exitOnClick);
        }
        if (pageTitle != null) {
            TextView pageTextView = (TextView) mToolBar.findViewById(R.id.title_page);
            pageTextView.setText(pageTitle);
            pageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing HomeActivity in the task come forward with the
     * activities above it finished, instead of stacking a new copy.
     */
    private void initCustomTitle(String title, boolean exitOnClick) {
        if (title != null) {
            TextView titleTv = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
            titleTv.setText(title);
            if (exitOnClick) {
                View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
                customTitleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent parentActivityIntent = new Intent(getActivity(), HomeActivity.class);
                        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(parentActivityIntent);
                    }
                });
            }
        }
    }

    private void initMallFragment() {
        // Evaluated on every initialization, so each call uses the current configuration, for
        // example after a rotation.
        boolean isLargeAndLandscape = isLargeAndLandscape();
        mIsShowingDetails = isLargeAndLandscape;

        FragmentManager fragmentManager = getFragmentManager();

        String locationParams = LocationHelper.getLocationParams();

        // Fresh child instances are created on each call and replace any earlier ones through the
        // transactions below.
        mMallDetailsFragment = MallDetailFragment.newInstance(isLargeAndLandscape, this, mMall, locationParams);
        mMallNavigationFragment = new MallNavigationFragment(mMall, this, mToMap, mToStores, mOpenNew);

        // The flags apply only to the navigation fragment just built; a later initialization
        // passes false unless setMall supplies new values.
        mToMap = false;
        mToStores = false;
        mOpenNew = false;

        // commitAllowingStateLoss commits even after the activity has saved its state instead of
        // throwing, at the cost of the transaction being lost if that state is restored.
        if (!isLargeAndLandscape) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, mMallNavigationFragment, MALL_NAVIGATION_FRAGMENT)
                    .commitAllowingStateLoss();
        } else {
            // Two separate transactions fill the detail pane first and the navigation pane second.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame_mall_detail, mMallDetailsFragment, MALL_DETAILS_FRAGMENT)
                    .commitAllowingStateLoss();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame_mall_navigation, mMallNavigationFragment, MALL_NAVIGATION_FRAGMENT)
                    .commitAllowingStateLoss();
        }

    }

    public boolean isLargeAndLandscape() {
        boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLarge && isLandscape;
    }

    /**
     * Returns the static flag, so it reflects the most recent initialization of any instance and
     * reads true before one has happened.
     */
    public boolean isShowingMallDetail(){
        return mIsShowingDetails;
    }

    /**
     * A null mall is ignored and keeps the current mall and flags; otherwise both child fragments
     * are rebuilt, which needs the fragment to be attached because initMallFragment reads
     * resources and the fragment manager.
     */
    public void setMall(Mall mall, boolean toMap, boolean toStores, boolean openNew) {
        if (mall != null) {
            mMall = mall;
            mToMap = toMap;
            mToStores = toStores;
            mOpenNew = openNew;

            initMallFragment();
        }

    }

    /**
     * Does nothing until initMallFragment has created the navigation fragment.
     */
    public void showMallMap() {
        if (mMallNavigationFragment != null) {
            mMallNavigationFragment.showMallMap();
        }
    }
}
