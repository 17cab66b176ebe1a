/*
 * Shows one store's details in an overlay panel and fills a horizontal brochure list from a fuller
 * copy of that store loaded in the background. The parent calls setStore, which at once fills the
 * text fields and logo from the store it was given and restarts loader 0. onLoadFinished then
 * replaces mStore with the loaded record, binds its brochures and switches the loading indicator
 * off. setStore needs the panel's views to exist already, because initView reads them through
 * getView(). Closing goes back to the parent fragment, and the wrong-data report opens as a dialog
 * fragment.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.adapter.AlertStoreBrochureAdapter;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.StoreLoader;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import es.galrobex.android.twowayview.TwoWayView;

import java.util.Locale;

public class AlertStoreDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Store>, AdapterView.OnItemClickListener {

    /**
     * One downloader instance serves every logo request from initView.
     */
    private final ImageListDownloader mImageDownloader = new ImageListDownloader();
    /**
     * Set only by the one-argument constructor; the close button calls hideStoreDetails on it.
     */
    private TickerDetailsFragment mParent;
    private View mView;
    private Store mStore;
    private View mCloseIcon;
    /**
     * Filled in onActivityCreated and passed to the downloader as the logo cache location.
     */
    private String mCacheDir;
    private TwoWayView mBrochureList;
    /**
     * This view and mStoreBrochures are looked up only in initViewHolder, so they stay null until
     * a store has been shown; every method that touches them checks for null first.
     */
    private View mLoadingBrochures;
    private View mStoreBrochures;

    public AlertStoreDetailFragment(TickerDetailsFragment parentFragment) {
        mParent = parentFragment;
    }

    public AlertStoreDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Logos are cached in a "logos" subfolder, resolved once the activity exists.
        mCacheDir = ImageCacheManager.getCacheDir(getActivity(), "logos");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the view itself.
        View view = inflater.inflate(R.layout.fragment_alert_store_detail, container, false);
        mCloseIcon = view.findViewById(R.id.alert_store_detail_close);
        initCloseButton();
        // consume clicks so they don't reach the views below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Kept so setStoreForBrochureList can find the brochure list after the load finishes.
        mView = view;
        return view;
    }

    private void initCloseButton() {
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mParent.hideStoreDetails(true);
            }
        });
    }

    public void setStore(Store store) {
        // Compares by id, so passing a store with the same id as the current one does nothing. For
        // example, tapping store 7 twice refreshes and reloads only on the first tap.
        if (mStore == null || mStore.getId() != store.getId()) {
            mStore = store;
            initView();
            // restartLoader, not initLoader, so a result already loaded for an earlier store is
            // dropped and a new load starts for the new id.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public Store getStore() {
        return mStore;
    }

    private void setStoreForBrochureList() {
        if (mStore != null) {
            // A new adapter is built each time from the brochures of the freshly loaded store.
            mBrochureList = (TwoWayView) mView.findViewById(R.id.brochure_list);
            mBrochureList.setOnItemClickListener(this);
            mBrochureList.setAdapter(new AlertStoreBrochureAdapter(
                    getActivity(), R.layout.alert_store_detail_brochure_list_item, mStore.getBrochures()));
        }
    }

    /**
     * Fills the panel from whatever store was passed to setStore, before the full record arrives.
     */
    private void initView() {
        if (mStore != null) {
            ViewHolder holder = initViewHolder();
            holder.storeRetailer.setText(mStore.getRetailerName());
            holder.storeStreet.setText(mStore.getStreet());
            holder.storeZipAndCity.setText(mStore.getZipAndCity());
            holder.storeHour.setText(mStore.getOpeningHours());
            initPhoneButton(holder);
            initDistanceButton(holder);
            initIncorrectInfo(holder);
            mImageDownloader.download(mStore.getLargeLogoUrl(), holder.storeIcon, mCacheDir);
        }
    }

    private void initIncorrectInfo(ViewHolder holder) {
        holder.storeIncorrectInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The shared "dialog" tag lets this remove whichever dialog is showing before
                // adding the report dialog.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Create and show the dialog.
                ReportWrongDataFragment reportDialog = ReportWrongDataFragment.newInstance(mStore);
                // show() commits this transaction, so the removal and the add happen together.
                reportDialog.show(ft, "dialog");
            }
        });
    }

    private void initPhoneButton(ViewHolder holder) {
        String phoneNumber = mStore.getTelNumber();
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            holder.storePhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mStore at click time, so once the load finishes it dials the loaded
                    // record's number.
                    Uri uri = Uri.parse("tel:" + mStore.getTelNumber());
                    Intent call = new Intent(Intent.ACTION_DIAL, uri);
                    // The dial activity is started only when the check passes; otherwise a toast
                    // is shown.
                    if (MainApplication.isIntentAvailable(call)) {
                        startActivity(call);
                    } else {
                        Toast.makeText(MainApplication.getContext(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Without a number the field shows placeholder text, and any earlier dial listener is
            // removed.
            holder.storePhone.setOnClickListener(null);
            // The placeholder is upper-cased using the device's default locale.
            phoneNumber = getString(R.string.noPhoneNumber).toUpperCase(Locale.getDefault());
        }
        holder.storePhone.setText(phoneNumber);
    }

    private void initDistanceButton(ViewHolder holder) {
        holder.storeDistance.setText(getString(R.string.storeHowToGo).toUpperCase(Locale.getDefault()));
        holder.storeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI from latitude and longitude plus a "q" query holding the
                // address line. With latitude 52.5 and longitude 13.4 it starts as
                // "geo:52.5,13.4", and appendQueryParameter encodes the address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mStore.getLatitude() + "," + mStore.getLongitude()).buildUpon().appendQueryParameter("q", mStore.getAddressLine()).build());
                // Restricting the intent to this one package means the availability check below
                // depends on that app being installed.
                intent.setPackage("com.google.android.apps.maps");
                if (MainApplication.isIntentAvailable(intent)) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MainApplication.getContext(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Looks the views up again on every call and also stores the two brochure-area views, which
     * the loader callbacks need.
     */
    private ViewHolder initViewHolder() {
        View view = getView();

        ViewHolder holder = new ViewHolder();
        holder.storeIcon = (ImageView) view.findViewById(R.id.image);
        holder.storeRetailer = (TextView) view.findViewById(R.id.title);
        holder.storeStreet = (TextView) view.findViewById(R.id.street);
        holder.storeZipAndCity = (TextView) view.findViewById(R.id.zipAndCity);
        holder.storeHour = (TextView) view.findViewById(R.id.hour);
        holder.storePhone = (TextView) view.findViewById(R.id.phone_number);
        holder.storeDistance = (TextView) view.findViewById(R.id.distance);
        holder.storeIncorrectInfo = view.findViewById(R.id.incorrect_store_info);

        mLoadingBrochures = view.findViewById(R.id.loading_brochures);
        mStoreBrochures = view.findViewById(R.id.store_brochures);

        return holder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The position indexes mStore's brochure list, the same list the adapter was built from.
        // The tapped item's image view is passed on to the viewer.
        BrochureHelper.initViewer(getActivity(), mStore.getBrochures().get(position).getId(), "Alert")
                .setPreviewUrl(mStore.getBrochures().get(position).getBrochurePreviewImage())
                .view(getActivity(), view.findViewById(R.id.image));
    }

    @Override
    public Loader<Store> onCreateLoader(int id, Bundle args) {
        // On the first call these views may not be looked up yet, so visibility is left as it is.
        if (mLoadingBrochures != null && mStoreBrochures != null) {
            mLoadingBrochures.setVisibility(View.VISIBLE);
            mStoreBrochures.setVisibility(View.GONE);
        }
        // The loader is keyed to the current store id and the current location parameters.
        return new StoreLoader(getActivity(), mStore.getId(), LocationHelper.getLocationParams());
    }

    @Override
    public void onLoadFinished(Loader<Store> loader, Store store) {
        // A null result keeps the previous store and leaves the loading indicator as it was.
        if (store != null) {
            mStore = store;
            setStoreForBrochureList();

            if (mLoadingBrochures != null && mStoreBrochures != null) {
                mLoadingBrochures.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the brochure area's space in the layout when
                // there are no brochures.
                if (mStore.getBrochureCount() > 0) {
                    mStoreBrochures.setVisibility(View.VISIBLE);
                } else {
                    mStoreBrochures.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Store> loader) {
    }

    /**
     * Holds the detail views found in initViewHolder; a new one is built each time initView runs.
     */
    class ViewHolder {
        public ImageView storeIcon;
        public TextView storeRetailer;
        public TextView storeStreet;
        public TextView storeZipAndCity;
        public TextView storeHour;
        public TextView storePhone;
        public TextView storeDistance;
        public View storeIncorrectInfo;
    }

    /**
     * Hides the list once it has been bound; before that, only the loading indicator is hidden.
     */
    public void hideBrochureList() {
        if (mBrochureList != null) {
            mBrochureList.setVisibility(View.GONE);
        } else if (mLoadingBrochures != null) {
            mLoadingBrochures.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideBrochureList: shows the list if bound, otherwise the loading indicator.
     */
    public void showBrochureList() {
        if (mBrochureList != null) {
            mBrochureList.setVisibility(View.VISIBLE);
        } else if (mLoadingBrochures != null) {
            mLoadingBrochures.setVisibility(View.VISIBLE);
        }
    }
}
