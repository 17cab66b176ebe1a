/*
 * Dialog fragment that loads a store through a StoreLoader, keyed by a store id or else a brochure
 * id, and shows its retailer name, address, logo, opening hours, phone and a
 * StoreDetailsMapFragment. newInstance stores the id under one of two argument keys, onCreate
 * reads them, and onActivityCreated starts loader 0 unless a store is already held; loadStore
 * restarts it with a new id. onLoadFinished keeps the result, informs the listener and calls
 * initStoreData, which fills the layout and wires the click handler. Clicks dial, open a maps app,
 * list the retailer's stores or open the edit screen.
 */
package es.galrobex.android.presentation.fragment.store;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.loader.StoreLoader;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.presentation.ui.activities.EditStoreActivity;
import es.galrobex.android.presentation.ui.activities.StoresActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.ToStringHelper;

public class StoreDetailFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Store>,
        StoreDetailsMapFragment.MyLocationStoreListener {

    /**
     * The constant INTENT_BROCHURE_ID.
     */
    public static final String INTENT_BROCHURE_ID = "brochureId";
    /**
     * The constant INTENT_LOCATION_PARAMS.
     */
    public static final String INTENT_LOCATION_PARAMS = "locationParams";
    /**
     * The constant INTENT_STORE_ID.
     */
    public static final String INTENT_STORE_ID = "storeId";
    /**
     * The constant TYPE_BROCHURE_ID.
     */
    public static final int TYPE_BROCHURE_ID = 0;
    /**
     * The constant TYPE_STORE_ID.
     */
    public static final int TYPE_STORE_ID = 1;

    /**
     * The constant STORE_MAP_FRAGMENT.
     */
    public static final String STORE_MAP_FRAGMENT = "storeDetailsMapFragment";
    private static final String TAG = StoreDetailFragment.class.getSimpleName();
    /**
     * Read in onCreate. onCreateLoader uses mStoreId when it is non-null and mBrochureId
     * otherwise, and loadStore overwrites the store id and location params.
     */
    private String mBrochureId;
    private String mLocationParams;
    private String mStoreId;
    /**
     * Given the store after each successful load and null when the loader returns none; when this
     * field is null, nobody is notified.
     */
    private OnStoreDetailsDataChanged mListener;
    /**
     * Created by initStoreMapFragment; centerMap does nothing while it is null.
     */
    private StoreDetailsMapFragment mStoreDetailsMapFragment;
    /**
     * Assigned in initStoreData, so it stays null until the first store is shown, which
     * onMyLocationStoreClicked checks for.
     */
    private View mNavigateIcon;
    /**
     * Null until onLoadFinished gets a store. onClick and goToGoogleMaps read it without a check,
     * which holds because their listeners are attached only in initStoreData, after mStore is set.
     */
    private Store mStore;
    private View mView;

    /**
     * Builds one analytics event per click and dispatches on the view id. The label is set only
     * when there is a first brochure with a non-null hasShowAds: true gives "NCST" and false gives
     * "CST". Checking the count first avoids get(0) on an empty list.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoogleAnalyticsEvent e = new GoogleAnalyticsEvent("activity_store_details");

            if (mStore.getNumberOfBrochures() > 0 && mStore.getBrochures().get(0).hasShowAds() != null) {
                e.setLabel(mStore.getBrochures().get(0).hasShowAds() ? "NCST" : "CST");
            }

            if (v.getId() == R.id.phone_icon) {
                ArrayList<String> params = new ArrayList<>();
                params.add(mStore.getRetailerId());
                params.add(mStore.getId());
                // Internal event params are the retailer id followed by the store id;
                // goToGoogleMaps sends the same pair.
                Event.sendInternal(getActivity(), "call_button_tapped", "store_interest", "store_details", params);
                e.setAction("PHONE");
                Uri uri = Uri.parse("tel:" + mStore.getTelNumber());
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                // startActivity throws when no app handles the intent, and a toast is shown
                // instead.
                try {
                    startActivity(intent);
                } catch (Exception e1) {
                    Toast.makeText(getActivity(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.navigate) {
                e.setAction("STEPS");
                goToGoogleMaps();
            } else if (v.getId() == R.id.store_list) {
                e.setAction("STORE_LIST");
                Intent intent = new Intent(getActivity(), StoresActivity.class);
                intent.putExtra("retailerId", mStore.getRetailerId());
                intent.putExtra("subView", false);
                startActivity(intent);
            } else if (v.getId() == R.id.edit_store) {
                e.setAction("STORE_EDIT");
                // Removes any fragment tagged "dialog" before opening the edit screen; the
                // transaction is committed even when there was nothing to remove.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commit();
                startActivity(EditStoreActivity.buildIntent(getActivity(), mStore));
            }

            // The action stays empty when the clicked view matches none of the four ids, and then
            // no event is tracked.
            if (!TextUtils.isEmpty(e.getAction())) {
                e.track();
            }
        }
    };

    /**
     * Navigate to google maps.
     */
    private void goToGoogleMaps() {
        // Create a Uri from an intent string. Use the result to create an Intent.
        ArrayList<String> params = new ArrayList<>();
        params.add(mStore.getRetailerId());
        params.add(mStore.getId());
        Event.sendInternal(getActivity(), "direction_button_tapped", "store_interest", "store_details", params);
        // Builds a geo URI with the address as the q parameter. For example, latitude 40.4,
        // longitude -3.7 and address text "Shop 1" give geo:40.4,-3.7?q=Shop%201.
        Uri gmmIntentUri = Uri.parse(ToStringHelper.newStringBuilder("geo:")
                .append(mStore.getLatitude())
                .append(",").append(mStore.getLongitude()).toString())
                .buildUpon()
                .appendQueryParameter("q", mStore.getAddressLine())
                .build();

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // Attempt to start an activity that can handle the Intent
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Does nothing while detached from an activity. Each call builds a new map fragment for the
     * current mStore and replaces whatever is in the container. commitAllowingStateLoss avoids the
     * exception commit throws when this runs after the activity has saved its state, as a loader
     * callback can.
     */
    private void initStoreMapFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            mStoreDetailsMapFragment = new StoreDetailsMapFragment(mStore, this);
            fm.beginTransaction().replace(R.id.content_frame_store_map,
                    mStoreDetailsMapFragment, STORE_MAP_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * New instance store detail fragment.
     *
     * @param type      the type
     * @param id        the id
     * @param subViewed the location params
     * @return the store detail fragment
     */
    public static StoreDetailFragment newInstance(int type, String id, String subViewed) {
        // Any type other than TYPE_BROCHURE_ID, not just TYPE_STORE_ID, stores the id as a store
        // id; subViewed is kept as the location params.
        StoreDetailFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        if (type == TYPE_BROCHURE_ID) {
            args.putString(INTENT_BROCHURE_ID, id);
        } else {
            args.putString(INTENT_STORE_ID, id);
        }

        args.putString(INTENT_LOCATION_PARAMS, subViewed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiates a new Store detail fragment.
     */
    public StoreDetailFragment() {
    }

    /**
     * The view held in closeIcon is R.id.phone_icon. It is made visible here, and initStoreData
     * may hide it again when there is no phone number, which is why this runs first there.
     */
    private void prepareDialog() {
        View closeIcon = mView.findViewById(R.id.phone_icon);
        View storeListIcon = mView.findViewById(R.id.store_list);
        View editStoreIcon = mView.findViewById(R.id.edit_store);

        closeIcon.setVisibility(View.VISIBLE);
        storeListIcon.setOnClickListener(onClick);
        editStoreIcon.setOnClickListener(onClick);
        closeIcon.setOnClickListener(onClick);
    }

    /**
     * Shows another store: the loader is restarted with the new store id.
     */
    public void loadStore(String storeId, String locationParams) {
        mStoreId = storeId;
        mLocationParams = locationParams;
        // The fields are set before the restart because onCreateLoader reads them, so the new
        // store id wins over any brochure id. Loader id 0 is the one onActivityCreated uses, so
        // the running load is replaced.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Centra el mapa
     */
    public void centerMap() {
        if (mStoreDetailsMapFragment != null) mStoreDetailsMapFragment.traceRouteToStore();
    }

    /**
     * Refresh UI with the new storeItem data.
     */
    public void initStoreData() {
        prepareDialog();

        String city = mStore.getZip() + " " + mStore.getCity();
        ((TextView) mView.findViewById(R.id.title)).setText(mStore.getRetailerName());
        ((TextView) mView.findViewById(R.id.street)).setText(mStore.getStreet());
        ((TextView) mView.findViewById(R.id.zip)).setText(city);

        final ImageView logoView = (ImageView) mView.findViewById(R.id.retailer_logo);

        String logoUrl = mStore.getXLargeLogoUrl();
        // A null logo URL gives no tokens, and a URL with fewer than two segments is skipped; in
        // both cases the logo view is left as it was.
        String[] tokens = logoUrl != null ? logoUrl.split("/") : new String[0];
        if (tokens.length >= 2) {
            try {
                // Only the second-to-last path segment is URL-encoded, e.g. ".../logos/My Shop/x.png"
                // becomes ".../logos/My%20Shop/x.png".
                String folder = tokens[tokens.length - 2];
                String encodedFolder = URLEncoder.encode(folder, "UTF-8").replace("+", "%20");
                // String.replace swaps every occurrence of the folder text in the URL, not only
                // that segment.
                String newLogoUrl = logoUrl.replace(folder, encodedFolder);
                // Picasso loads asynchronously. On success the view gets a "Loaded" content
                // description, and errors are ignored.
                Picasso.get().load(newLogoUrl).into(logoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        logoView.setContentDescription("Loaded");
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // Do nothing
            }
        }

        mNavigateIcon = mView.findViewById(R.id.navigate);
        mNavigateIcon.setOnClickListener(onClick);

        TextView openingHours = ((TextView) mView.findViewById(R.id.opening_hours));
        // Null or empty hours hide the row. Otherwise each "<br/>" becomes a line break after the
        // localized label.
        if (TextUtils.isEmpty(mStore.getOpeningHours())) {
            openingHours.setVisibility(View.GONE);
        } else {
            openingHours.setText(getString(R.string.opening_hours) + " " +
                    mStore.getOpeningHours().replace("<br/>", "\n"));
        }

        TextView phoneNumberTv = (TextView) mView.findViewById(R.id.phone_number);
        // The literal text "null" counts as no number. Then both the number and the dial icon are
        // hidden, so the dial action cannot start.
        if (TextUtils.isEmpty(mStore.getTelNumber()) || mStore.getTelNumber().equals("null")) {
            phoneNumberTv.setVisibility(View.GONE);
            mView.findViewById(R.id.phone_icon).setVisibility(View.GONE);
        } else {
            phoneNumberTv.setText(mStore.getTelNumber());
        }

        // Runs on every call, so showing another store rebuilds the map fragment.
        initStoreMapFragment();

        // Hides the empty placeholder; the scroll view is null-checked before it is shown.
        mView.findViewById(R.id.empty).setVisibility(View.GONE);

        View scrollView = mView.findViewById(R.id.scrollView);
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        // The navigate button animates in only when it is GONE; once it is visible, later calls
        // skip the animation.
        if (mNavigateIcon.getVisibility() == View.GONE) {
            mNavigateIcon.setVisibility(View.VISIBLE);
            Animation navigateAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.scale_floating_button_in);
            mNavigateIcon.startAnimation(navigateAnimation);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When a store is already held, the loader is not started again.
        if (mStore == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments is assumed non-null, which holds for instances made by newInstance.
        mBrochureId = getArguments().getString(INTENT_BROCHURE_ID);
        mStoreId = getArguments().getString(INTENT_STORE_ID);
        mLocationParams = getArguments().getString(INTENT_LOCATION_PARAMS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar; the feature has to be requested before the dialog's
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @NonNull
    @Override
    public Loader<Store> onCreateLoader(int id, Bundle bundle) {
        Loader<Store> loader;
        if (mStoreId != null) {
            loader = new StoreLoader(getActivity(), mStoreId, mLocationParams);
        } else {
            loader = new StoreLoader(getActivity(), mBrochureId, false, mLocationParams);
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds it;
        // kept in mView for every later lookup.
        mView = inflater.inflate(R.layout.fragment_store_detail, container, false);
        return mView;
    }

    @Override
    public void onLoaderReset(Loader<Store> loader) {

    }

    @Override
    public void onMyLocationStoreClicked() {
        // Acts only once the navigate button exists and is visible. It scales out, and the
        // listener starts the scale-in animation when the out animation ends.
        if (mNavigateIcon != null && mNavigateIcon.getVisibility() == View.VISIBLE) {
            final Animation navigateAnimationOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.scale_navigation_button_out);
            navigateAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation navigateAnimationIn = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.scale_navigation_button_in);
                    mNavigateIcon.startAnimation(navigateAnimationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mNavigateIcon.startAnimation(navigateAnimationOut);
        }
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(OnStoreDetailsDataChanged listener) {
        mListener = listener;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Store> loader, Store store) {
        // A null store keeps any previous mStore, hides the progress bar, shows the empty-index
        // message and passes null to the listener. The view lookups are skipped when there is no
        // view.
        if (store != null) {
            mStore = store;
            if (mListener != null) {
                mListener.onStoreDataChanged(store);
            }
            // The listener is told before the layout is filled.
            initStoreData();
        } else {
            if (mView != null) {
                View pb = mView.findViewById(R.id.progressBar);
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }

                TextView empty = (TextView) mView.findViewById(R.id.loading_text);
                if (empty != null) {
                    empty.setText(R.string.store_index_empty);
                }
            }

            if (mListener != null) {
                mListener.onStoreDataChanged(null);
            }
        }
    }

    /**
     * The interface On store details data changed.
     */
    public interface OnStoreDetailsDataChanged {
        /**
         * On Store data changed.
         *
         * @param store the store
         */
        void onStoreDataChanged(Store store);
    }
}
