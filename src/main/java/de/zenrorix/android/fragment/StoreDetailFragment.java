/*
 * Loads one store, by store id or by brochure id, and shows its address, logo, opening hours,
 * phone and a static map. The fragment runs either embedded in a host activity or as a dialog.
 * newInstance puts the ids in the arguments; onActivityCreated starts loader 0, and onLoadFinished
 * keeps the result, tells the host listener and calls initStoreData to fill the views and wire the
 * buttons. A host implementing OnStoreDetailsDataChanged makes the fragment embedded; any other
 * host makes isDialog true, and both paths cast the host to StoreDetailActivity. loadStore
 * restarts the loader to switch stores, and the shared onClick listener dispatches on view id.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.StoresActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.StoreLoader;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.DebugOptions;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;
import de.zenrorix.android.utils.UrlBuilder;

public class StoreDetailFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Store> {

    /**
     * Chooses which argument key newInstance fills; any value other than TYPE_BROCHURE_ID is
     * treated as a store id.
     */
    public static final int TYPE_BROCHURE_ID = 0;
    public static final int TYPE_STORE_ID = 1;

    public static final String INTENT_BROCHURE_ID = "brochureId";
    public static final String INTENT_STORE_ID = "storeId";
    public static final String INTENT_STORE_FROM_VIEWER = "fromViewer";
    public static final String INTENT_LOCATION_PARAMS = "locationParams";

    /**
     * Upper bound in pixels for the requested map width; wider screens get a higher map scale
     * instead of a wider image.
     */
    public static final int MAX_MAP_SIZE = 640;

    private String mCacheDir;
    private View mView;

    /**
     * An id missing from the arguments reads back as 0, and 0 means absent throughout:
     * onCreateLoader and getBrohureId both test against it.
     */
    private int mBrochureId;
    private int mStoreId;
    private String mLocationParams;

    /**
     * Last loaded store, null until the first successful load; once it is set, onActivityCreated
     * no longer starts the loader.
     */
    private Store mStore;

    private final ImageListDownloader mImageDownloader = new ImageListDownloader();

    /**
     * Stays null when the host doesn't implement the interface, and that null is exactly what
     * isDialog tests.
     */
    private OnStoreDetailsDataChanged mListener;

    public interface OnStoreDetailsDataChanged {
        public void onStoreDataChanged(Store store);
    }

    public static StoreDetailFragment newInstance(int type, int id, String locationParams) {
        StoreDetailFragment f = new StoreDetailFragment();

        Bundle args = new Bundle();
        // Only one of the two id keys is written, so the other reads back as 0 in onCreate.
        if (type == TYPE_BROCHURE_ID) {
            args.putInt(INTENT_BROCHURE_ID, id);
        } else {
            args.putInt(INTENT_STORE_ID, id);
        }

        args.putString(INTENT_LOCATION_PARAMS, locationParams);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, mListener stays null and the fragment behaves as a dialog.
            mListener = (OnStoreDetailsDataChanged) activity;
        } catch (ClassCastException e) {
            // The parent activity doesn't implement OnStoreDetailsDataChanged
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mBrochureId = getArguments().getInt(INTENT_BROCHURE_ID);
        mStoreId = getArguments().getInt(INTENT_STORE_ID);
        mLocationParams = getArguments().getString(INTENT_LOCATION_PARAMS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // find cache dir to store images
        mCacheDir = ImageCacheManager.getCacheDir(getActivity(), "logos");

        // prepare the loader
        // Either a new loader will be created or the old loader’s data is delivered
        // immediately if it already exists.
        if (mStore == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.activity_store_detail, container, false);

        return mView;
    }

    /**
     * Get a brochureId from loader or other parameters
     * @return  A <code>brochureId</code> or <code>-1</code> if there is none
     */
    public int getBrohureId() {
        // Returns the argument brochure id when no store id is set, otherwise the first brochure
        // of the loaded store, otherwise -1. For example, arguments with brochure 5 and no store
        // give 5, but once loadStore sets a store id the answer comes from the loaded store.
        return (mBrochureId != 0 && mStoreId == 0) ? mBrochureId
                : (mStore != null && mStore.getBrochures() != null
                    && mStore.getBrochures().getCount() > 0
                        ? mStore.getBrochures().getBrochureId(0)
                        : -1);

    }

    /**
     * Shows another store: the loader is restarted with the new store id.
     */
    public void loadStore(int storeId, String locationParams) {
        // onCreateLoader reads these fields, so they must be set before the restart.
        mStoreId = storeId;
        mLocationParams = locationParams;
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Store> onCreateLoader(int id, Bundle args) {
        // A store id takes precedence over the brochure id when both are set, as happens after
        // loadStore.
        if (mStoreId != 0) {
            return new StoreLoader(getActivity(), mStoreId, mLocationParams);
        }

        return new StoreLoader(getActivity(), mBrochureId, false, mLocationParams);
    }

    @Override
    public void onLoadFinished(Loader<Store> loader, Store data) {
        if (data != null) {
            // keep data in memory
            mStore = data;

            if (mListener != null) {
                mListener.onStoreDataChanged(mStore);
            }

            initStoreData();
        } else {
            // handle error

            StoreDetailActivity activity = (StoreDetailActivity) getActivity();
            // Requires a StoreDetailActivity host. A null store hides both progress indicators and
            // replaces the loading text with the store_index_empty message.
            activity.changeToolBarProgressVisibility(View.GONE);
            mView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            ((TextView) mView.findViewById(R.id.loading_text)).setText(R.string.store_index_empty);

            // Only an embedded fragment reports the missing store, and in that case mListener is
            // known to be non-null.
            if (!isDialog()) {
                // forward the information that there is no store available
                mListener.onStoreDataChanged(null);
            }
        }
    }

    /**
     * Needs mStore and mView to be set; it runs from onLoadFinished after a successful load. It
     * wires the buttons, fills the text views, loads the logo and map, then swaps the empty
     * placeholder for the scroll view.
     */
    public void initStoreData() {
        prepareDialog();

        StoreDetailActivity activity = (StoreDetailActivity) getActivity();
        activity.changeToolBarProgressVisibility(View.GONE);

        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(mStore.getRetailerName());

        TextView street = (TextView) mView.findViewById(R.id.street);
        street.setText(mStore.getStreet());

        TextView zipAndCity = (TextView) mView.findViewById(R.id.zipAndCity);
        zipAndCity.setText(mStore.getZip() + " " + mStore.getCity());

        ImageView logo = (ImageView) mView.findViewById(R.id.retailer_logo);
        mImageDownloader.download(mStore.getXLargeLogoUrl(), logo, mCacheDir);

        View navigate = mView.findViewById(R.id.navigate);
        navigate.setOnClickListener(onClick);

        TextView mViewHandler = (TextView) mView.findViewById(R.id.opening_hours);

        // A missing value may be null, the literal text "null" or empty, and all three show
        // noOpeningHours. <br/> separators become line breaks for the plain TextView.
        if (mStore.getOpeningHours() != null && !"null".equals(mStore.getOpeningHours()) && mStore.getOpeningHours().length() != 0) {
            mViewHandler.setText(mStore.getOpeningHours().replace("<br/>", "\n"));
        } else {
            mViewHandler.setText(getResources().getString(R.string.noOpeningHours));
        }

        mViewHandler = (TextView) mView.findViewById(R.id.telnumber);

        if (mStore.getTelNumber() != null && !"null".equals(mStore.getTelNumber()) && mStore.getTelNumber().length() != 0) {
            mViewHandler.setText(mStore.getTelNumber());
        } else {
            mViewHandler.setText(getResources().getString(R.string.noPhoneNumber));
            // A disabled view delivers no clicks, so the dial action cannot run when there is no
            // number.
            mViewHandler.setEnabled(false);
        }

        // make map size dynamical up to MAX_MAP_SIZE
        // first: determine width of map container
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int mapWidth = 0;
        // Display.getSize exists only from API 13, so older systems fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            mapWidth = size.x;
        } else {
            mapWidth = display.getWidth();  // deprecated
        }

        // Ratio of screen width to the map cap, which picks the scale. A 600 px screen gives 0.94:
        // scale 1, width 600. A 1080 px screen gives 1.69: scale 2, width 640. A 1440 px screen
        // gives 2.25: scale 4, width 640.
        float density = mapWidth / ((float) MAX_MAP_SIZE);

        // second: determine scale
        int scale = 1;

        if (density <= 1.0f) {
            // map fits, keep its width
            scale = 1;
        } else if (density <= 2.0f) {
            // cap width and let the map service double the resolution
            scale = 2;
            mapWidth = MAX_MAP_SIZE;
        } else if (density > 2.0f) {
            scale = 4;
            mapWidth = MAX_MAP_SIZE;
        }

        // Height is 80 percent of the width, truncated by the int cast; for example, a width of
        // 640 gives 512.
        int mapHeight = (int) (mapWidth * 0.8);

        // static map image of the store location
        String urlForGoogleStaticMaps = UrlBuilder.getUrlForGoogleStaticMaps(
                mStore.getLatitude(),
                mStore.getLongitude(),
                16,
                mapWidth,
                mapHeight,
                mStore.getLowResMarkerUrl(),
                scale);
        // The URL carries zoom 16 and the store's low-resolution marker, and is passed through
        // DebugOptions.redirectHost before it is used.
        urlForGoogleStaticMaps = DebugOptions.redirectHost(getActivity(), urlForGoogleStaticMaps);

        // The map uses its own downloader and the "marker" cache directory, kept apart from the
        // logo cache.
        ImageView mapView = (ImageView) mView.findViewById(R.id.map);
        mapView.setVisibility(View.INVISIBLE);
        (new ImageListDownloader()).download(
                urlForGoogleStaticMaps,
                mapView,
                ImageCacheManager.getCacheDir(getActivity(), "marker"));

        // Hides the empty placeholder; the scroll view is optional in the layout and is shown only
        // if present.
        mView.findViewById(R.id.empty).setVisibility(View.GONE);

        View scrollView = mView.findViewById(R.id.scrollView);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // Together with the call in onLoadFinished, an embedded host is notified twice for each
        // loaded store.
        if (!isDialog()) {
            mListener.onStoreDataChanged(mStore);
        }

        // A long press on the map opens the same route as the navigate button.
        mapView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                showGoogleMapsRoute();
                return true;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Store> loader) {
    }

    /**
     * One listener shared by the call, navigate, store list and wrong-info views, which branches
     * on the clicked view's id.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {

        public void onClick(View view) {


            // Dial number via intent
            if (view.getId() == R.id.telnumber) {
                AnalyticsManager.logEvent("StoreDetailsPhoneAction");

                // The dial intent only pre-fills the number. It starts only if an app can handle
                // it; otherwise a toast is shown.
                Uri telUri = Uri.parse("tel:" + mStore.getTelNumber());
                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);

                // only start Intent if an app can handle it
                if (MainApplication.isIntentAvailable(intent)) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MainApplication.getContext(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
                }
            } else if (view.getId() == R.id.navigate) {
                showGoogleMapsRoute();
            } else if (view.getId() == R.id.storeList) {
                AnalyticsManager.logEvent("StoreDetailsListAction");

                Intent intent = new Intent(getActivity(), StoresActivity.class);

                // The store list opens filtered by this store's retailer id.
                intent.putExtra("retailerId", mStore.getRetailerId());
                intent.putExtra("subView", false);

                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.wrongInfo) {
                AnalyticsManager.logEvent("StoreDetailsWrongDataAction");

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Any fragment already tagged "dialog" is removed in the same transaction, so only
                // one report dialog shows. newInstance hands mStore to ReportWrongDataFragment's
                // static field.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                DialogFragment dialogFragment = ReportWrongDataFragment.newInstance(mStore);
                dialogFragment.show(ft, "dialog");
            }
        }
    };

    /**
     * Opens a geo URI built from the store's latitude and longitude, with the address line as the
     * q parameter, restricted to the Google Maps app package. If no app matches, a toast is shown.
     */
    private void showGoogleMapsRoute() {
        AnalyticsManager.logEvent("StoreDetailsRouteAction");

        Intent googleMapsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:" + mStore.getLatitude() + "," + mStore.getLongitude() + "")
                    .buildUpon()
                    .appendQueryParameter("q", mStore.getAddressLine())
                    .build());

        googleMapsIntent.setPackage("com.google.android.apps.maps");
        // only start Intent if an app can handle it
        if (MainApplication.isIntentAvailable(googleMapsIntent)) {
            startActivity(googleMapsIntent);
        } else {
            Toast.makeText(MainApplication.getContext(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the call button visible and wires the call, store list and wrong-info views to
     * onClick; the navigate view is wired in initStoreData.
     */
    private void prepareDialog() {
        TextView callButton = (TextView) mView.findViewById(R.id.telnumber);

        ImageView stores = (ImageView) mView.findViewById(R.id.storeList);
        ImageView reportWrong = (ImageView) mView.findViewById(R.id.wrongInfo);

        callButton.setVisibility(View.VISIBLE);

        stores.setOnClickListener(onClick);
        reportWrong.setOnClickListener(onClick);
        callButton.setOnClickListener(onClick);
    }

    /**
     * The fragment counts as dialog when its parent activity doesn't implement
     * the OnStoreDetailsDataChanged listener.
     *
     * @return <code>true</code> if fragment is used a dialog.
     */
    private boolean isDialog() {
        return mListener == null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removing the title bar has to be requested before the dialog's content is set, which is
        // why it happens while the dialog is being created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
