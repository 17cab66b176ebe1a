/*
 * Shows one mall store's details: address, hours, phone, directions, a child map fragment, the
 * store's brochures and an alert toggle for its retailer. A caller must call setStore after the
 * view and activity exist. setStore fills the views, points the map at the store and restarts a
 * loader, whose result replaces mStore and decides between the brochure list and the add-alert
 * panel. Alert state is read on AsyncTasks and drawn in their onPostExecute. A local broadcast
 * re-runs both alert refreshes after a ticker change.
 */
package de.zenrorix.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.adapter.AlertStoreBrochureAdapter;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.StoreLoader;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import es.galrobex.android.twowayview.TwoWayView;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Most view fields stay null until the first setStore runs initViewHolder. Methods that may run
 * earlier, such as the show/hide helpers and onCreateLoader, null-check them first.
 */
public class MallStoreDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Store>,AdapterView.OnItemClickListener {

    private static final String MALL_STORE_DETAIL_MAP_FRAGMENT = "mallStoreDetailMapFragment";
    private static final String TAG = MallStoreDetailFragment.class.getSimpleName();
    private Store mStore;
	/**
	 * Fetches the store logo into the header image, using the "logos" cache directory resolved in
	 * onActivityCreated.
	 */
	private final ImageListDownloader mImageDownloader = new ImageListDownloader();
	private String mCacheDir;
    /**
     * Created in onActivityCreated; setStore calls it directly, so setStore must not run before
     * that.
     */
    private MallMapStoreDetailFragment mMallMapStoreDetailFragment;
    /**
     * Set only by the one-argument constructor. After the no-argument constructor it stays null,
     * and the close and incorrect-info handlers then skip hideStoreDetails.
     */
    private MallNavigationFragment mParent;
    private TwoWayView mBrochureList;
    private View mLoadingBrochures;
    private View mStoreBrochures;
    private View mAddAlertView;
    private TextView mAddAlertTitle;
    private TextView mAddAlertText;
    private TextView mAddAlertIconText;
    private ImageView mAddAlertIcon;
    private ProgressBar mAddAlertProgress;
    private View mAddAlertContainer;
    private View mCloseIcon;
    private View mCloseIconContainer;
    /**
     * Root view kept from onCreateView so setStoreForBrochureList can find the brochure list
     * without going through getView.
     */
    private View mView;


    public MallStoreDetailFragment() {
    }

    public MallStoreDetailFragment(MallNavigationFragment parent) {
        mParent = parent;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onDestroy() {
        if(getActivity()!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    mMessageReceiver);
        }
        super.onDestroy();

    }

    /**
     * The map child fragment is built with whatever mStore holds now, which may still be null;
     * setStore later passes it the real store. commitAllowingStateLoss lets the commit go through
     * even after state has been saved.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCacheDir = ImageCacheManager.getCacheDir(getActivity(), "logos");
        FragmentManager fragmentManager = getChildFragmentManager();
        mMallMapStoreDetailFragment = new MallMapStoreDetailFragment(mStore);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_store_mall_map, mMallMapStoreDetailFragment, MALL_STORE_DETAIL_MAP_FRAGMENT)
                .commitAllowingStateLoss();

        // Registered here and unregistered in onDestroy, so ticker broadcasts refresh the icons
        // for this fragment's whole created life.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("custom-intent"));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_mall_store_detail, container, false);
        mCloseIcon=view.findViewById(R.id.alert_store_detail_close);
        initCloseButton();
        // swallow clicks so they do not reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mView =  view;
		return mView;
	}

    /**
     * mParent is checked at click time, so a fragment made with the no-argument constructor gets a
     * close button that does nothing.
     */
    private void initCloseButton() {
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParent != null) {
                    mParent.hideStoreDetails(true);
                }
            }
        });


    }

	/**
	 * Rebinds only when no store is set or the id differs, so repeated calls for the same store do
	 * not restart the loader. It relies on getView() and the map fragment, so it must run after
	 * onActivityCreated. restartLoader with id 0 drops any running load and calls onCreateLoader
	 * again.
	 */
	public void setStore(Store store) {
		if (mStore == null || mStore.getId() != store.getId()) {
			mStore = store;
			initView();
			mMallMapStoreDetailFragment.setStore(store);
			getLoaderManager().restartLoader(0, null, this);
		}
	}

    public Store getStore() {
        return mStore;
    }

    /**
     * The adapter gets mStore's brochure list, the same list onItemClick indexes by position. The
     * two therefore stay in step only while mStore is not replaced without calling this again.
     */
    private void setStoreForBrochureList() {
        if (mStore != null) {
             mBrochureList = (TwoWayView) mView.findViewById(
                    R.id.brochure_list);

            mBrochureList.setOnItemClickListener(this);

            mBrochureList.setAdapter(new AlertStoreBrochureAdapter(getActivity(),
                    R.layout.alert_store_detail_brochure_list_item,
                    mStore.getBrochures()));
        }
    }


	/**
	 * Each call builds a fresh ViewHolder and also re-caches the alert and add-alert field views,
	 * because they all come from the same root.
	 */
	private void initView() {
		if (mStore != null) {
			ViewHolder holder = initViewHolder();
			holder.storeRetailer.setText(mStore.getRetailerName());
			holder.storeStreet.setText(mStore.getStreet());
			holder.storeZipAndCity.setText(mStore.getZipAndCity());
			holder.storeHour.setText(mStore.getOpeningHours());

            // This listener serves until the async add-alert check finishes. That task's
            // onPostExecute then sets a new listener that only toggles and no longer shows the
            // panel or sets its title.
            mAddAlertContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTickerInBackground(getActivity());
                    mAddAlertView.setVisibility(View.VISIBLE);
                    mAddAlertTitle.setText(getString(R.string.storeAddAlertTitle, mStore.getRetailerName()));
                }
            });

			initAlertIcon(getActivity());
            initInternalAlertIcon(getActivity());
			initPhoneButton(holder);
			initDistanceButton(holder);

            initIncorrectInfo(holder);

			// The extra-large logo URL is used even though the header image may be smaller.
			mImageDownloader.download(mStore.getXLargeLogoUrl(),
					holder.storeIcon, mCacheDir);
		}
	}

    /**
     * Details are hidden with false before the dialog opens. Any fragment tagged "dialog" is
     * removed in the same transaction, so only one report dialog shows.
     */
    private void initIncorrectInfo(ViewHolder holder) {
        holder.storeIncorrectInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParent!=null){
                    mParent.hideStoreDetails(false);
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ReportWrongDataFragment.newInstance(mStore).show(ft, "dialog");
            }
        });
    }

    /**
     * The click handler reads mStore.getTelNumber() at click time, not the local copy. After
     * onLoadFinished replaces mStore, it dials the loaded store's number. With a null or empty
     * number no listener is set, and the label shows the no-phone text upper-cased in the default
     * locale.
     */
    private void initPhoneButton(ViewHolder holder) {
		String phoneNumber = mStore.getTelNumber();
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			holder.storePhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri telUri = Uri.parse("tel:" + mStore.getTelNumber());
					Intent callIntent = new Intent(Intent.ACTION_DIAL, telUri);
					if (MainApplication.isIntentAvailable(callIntent)) {
						startActivity(callIntent);
					} else {
						Toast.makeText(MainApplication.getContext(),
								R.string.cannot_handle_intent, Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		} else {
			phoneNumber = getString(R.string.noPhoneNumber).toUpperCase(
					Locale.getDefault());
		}
		holder.storePhone.setText(phoneNumber);
	}

	/**
	 * The label text is fixed and upper-cased. The coordinates and address are read from mStore
	 * only when the user clicks.
	 */
	private void initDistanceButton(ViewHolder holder) {
		holder.storeDistance.setText(getString(R.string.storeHowToGo)
				.toUpperCase(Locale.getDefault()));
		holder.storeDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For latitude 52.52 and longitude 13.405 this builds "geo:52.52,13.405?q=" plus
				// the encoded address line. setPackage then restricts the intent to the Google
				// Maps app.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
						+ mStore.getLatitude() + "," + mStore.getLongitude())
						.buildUpon()
						.appendQueryParameter("q", mStore.getAddressLine())
						.build());
				intent.setPackage("com.google.android.apps.maps");
				// If isIntentAvailable returns false, a long toast with cannot_handle_intent is
				// shown instead of startActivity.
				if (MainApplication.isIntentAvailable(intent)) {
					startActivity(intent);
				} else {
					Toast.makeText(MainApplication.getContext(),
							R.string.cannot_handle_intent, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Needs getView() to be non-null, meaning onCreateView has finished. Otherwise every
	 * findViewById here would throw.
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

        mAlertIcon = (ImageView) view.findViewById(R.id.mall_store_detail_alert);
        mAlertProgress = (ProgressBar) view.findViewById(R.id.mall_store_alert_progress);
        mAlertContainer = view.findViewById(R.id.alert_container);

        mLoadingBrochures = view.findViewById(R.id.loading_brochures);
        mStoreBrochures = view.findViewById(R.id.store_brochures);

        mAddAlertView = view.findViewById(R.id.store_alert);
        mAddAlertTitle = (TextView) view.findViewById(R.id.ticker_store_title);
        mAddAlertText = (TextView) view.findViewById(R.id.ticker_store_text);
        mAddAlertIconText = (TextView) view.findViewById(R.id.ticker_add_icon_text);
        mAddAlertIcon = (ImageView)view.findViewById(R.id.ticker_add_icon);
        mAddAlertProgress = (ProgressBar) view.findViewById(R.id.ticker_add_progress);
        mAddAlertContainer = view.findViewById(R.id.ticker_store_add_container);

        // Looks up the same view id as mCloseIcon in onCreateView.
        mCloseIconContainer = view.findViewById(R.id.alert_store_detail_close);
		return holder;
	}

    /**
     * Package-private and filled only in initViewHolder. The async alert tasks dereference them
     * without null checks.
     */
    ImageView mAlertIcon;
    ProgressBar mAlertProgress;
    View mAlertContainer;

    /**
     * The store values are copied on the UI thread before the task starts, so the toggle acts on
     * the store shown at click time even if mStore changes meanwhile.
     */
    private void toggleTickerInBackground(final Activity activity) {
        final String retailerName = mStore.getRetailerName();
        final double lat = mStore.getLatitude();
        final double lng = mStore.getLongitude();
        final String city = mStore.getCity();
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The current ticker state is read off the main thread, and toggleTicker receives
                // it as the state to flip from.
                return TickerManager.getInstance().isTickerWithName(activity, retailerName);
            }

            @Override
            protected void onPostExecute(Boolean isInTicker) {
                // The icon swaps to a progress spinner that nothing in this task clears. The
                // spinner stays until initAlertIcon runs again, for example from the ticker
                // broadcast.
                mAlertIcon.setVisibility(View.GONE);
                mAlertProgress.setVisibility(View.VISIBLE);

                if (activity != null) {
                    TickerManager.getInstance()
                            .toggleTicker(activity, retailerName, isInTicker, "MallBrochuresDisplay", lat, lng, city);
                }
                super.onPostExecute(isInTicker);
            }
        };
        // On Honeycomb and later the task runs on the thread pool executor instead of the default
        // serial one. If the pool rejects it, the exception is swallowed and no toggle happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                //ignore core-exception
            }
        } else {
            task.execute();
        }
    }

    /**
     * mStore is read inside doInBackground, so it reflects the store at that moment, not at call
     * time. With no store the result is false.
     */
    private void initAlertIconInBackground(final Context context) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isInTicker = false;
                if (mStore != null) {
                    String tickerName = mStore.getRetailerName();
                    isInTicker = TickerManager.getInstance().isTickerWithName(context, tickerName);
                }

                return isInTicker;
            }

            @Override
            protected void onPostExecute(Boolean isInTicker) {
                // Rechecks mStore and the activity because the fragment may have detached while
                // the background query ran. In that case no view is touched.
                if (mStore != null && getActivity() != null) {

                    Resources resources = context.getResources();
                    Drawable alertDrawable;
                    if (isInTicker) {
                        alertDrawable = resources.getDrawable(R.drawable.ico_alerts_enabled);
                    } else {
                        alertDrawable = resources.getDrawable(R.drawable.ico_alerts_disabled);
                    }
                    mAlertIcon.setImageDrawable(alertDrawable);
                    mAlertIcon.setVisibility(View.VISIBLE);
                    mAlertProgress.setVisibility(View.GONE);
                    // Replaces the container's click listener on every refresh; each listener
                    // starts a new toggle with the current activity.
                    mAlertContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleTickerInBackground(getActivity());
                        }
                    });
                }
                super.onPostExecute(isInTicker);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                //ignore core-exception

            }
        } else {
            task.execute();
        }
    }

	/**
	 * Public so the broadcast receiver can refresh the header alert icon. It does nothing until a
	 * store is set.
	 */
	public void initAlertIcon(final Context context) {
		if (mStore != null) {
			initAlertIconInBackground(context);
		}
	}

    /**
     * Same background query as initAlertIconInBackground. The result drives the add-alert panel's
     * icon and texts instead of the header icon.
     */
    private void initInternalAlertIconInBackground(final Context context) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isInTicker = false;
                if (mStore != null) {
                    String tickerName = mStore.getRetailerName();
                    isInTicker = TickerManager.getInstance().isTickerWithName(context, tickerName);
                }

                return isInTicker;
            }

            @Override
            protected void onPostExecute(Boolean isInTicker) {
                if (mStore != null && getActivity() != null) {

                    Resources resources = context.getResources();
                    Drawable alertDrawable;
                    if (isInTicker) {
                        alertDrawable = resources.getDrawable(R.drawable.ico_alerts_enabled);
                        // The title is the same in both branches. Only the body text and the click
                        // hint differ with the ticker state.
                        mAddAlertTitle.setText(getString(R.string.storeAddAlertTitle, mStore.getRetailerName()));
                        mAddAlertText.setText(getString(R.string.storeAlertAdded, mStore.getRetailerName()));
                        mAddAlertIconText.setText(R.string.storeAlertAddedClick);
                    } else {
                        alertDrawable = resources.getDrawable(R.drawable.ico_alerts_disabled);
                        mAddAlertTitle.setText(getString(R.string.storeAddAlertTitle, mStore.getRetailerName()));
                        mAddAlertText.setText(getString(R.string.storeAddAlert));
                        mAddAlertIconText.setText(R.string.storeAddAlertClick);
                    }


                    mAddAlertIcon.setImageDrawable(alertDrawable);
                    mAddAlertIcon.setVisibility(View.VISIBLE);
                    mAddAlertProgress.setVisibility(View.GONE);
                    mAddAlertContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleTickerInBackground(getActivity());
                        }
                    });
                }
                super.onPostExecute(isInTicker);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                //ignore core-exception

            }
        } else {
            task.execute();
        }
    }
    /**
     * Public counterpart of initAlertIcon for the add-alert panel, also triggered by the ticker
     * broadcast.
     */
    public void initInternalAlertIcon(final Context context) {
        if (mStore != null) {
            initInternalAlertIconInBackground(context);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes mStore's brochure list, which matches the adapter only if mStore
        // has not changed since setStoreForBrochureList. The brochure id opens the viewer with
        // source "Alert", and the item's image view is passed to view().
        BrochureHelper.initViewer(getActivity(),
                mStore.getBrochures().get(position).getId(), "Alert")
                .setPreviewUrl(
                        mStore.getBrochures().get(position)
                                .getBrochurePreviewImage())
                .view(getActivity(), view.findViewById(R.id.image));
    }

    /**
     * Rebuilt on every initView call, not reused, so it only collects view lookups for one pass.
     */
    class ViewHolder {
		ImageView storeIcon;
		TextView storeRetailer;
		TextView storeStreet;
		TextView storeZipAndCity;
		TextView storeHour;
		TextView storePhone;
		TextView storeDistance;
        View storeIncorrectInfo;
	}

    @Override
    public Loader<Store> onCreateLoader(int i, Bundle bundle) {
        if( mLoadingBrochures != null && mStoreBrochures != null) {
            mLoadingBrochures.setVisibility(View.VISIBLE);
            mStoreBrochures.setVisibility(View.GONE);
            mAddAlertView.setVisibility(View.GONE);
        }
        return new StoreLoader(getActivity(), mStore.getId(), LocationHelper.getLocationParams());
    }

    @Override
    public void onLoadFinished(Loader<Store> storeLoader, Store store) {
        if(store != null){
            mStore = store;
            setStoreForBrochureList();
            if( mLoadingBrochures != null && mStoreBrochures != null) {
                mLoadingBrochures.setVisibility(View.GONE);
                // With one or more brochures the list is shown and the alert panel hidden. With
                // zero brochures the list is hidden and the add-alert panel appears instead.
                if (mStore.getBrochureCount() > 0){
                    mStoreBrochures.setVisibility(View.VISIBLE);
                    mAddAlertView.setVisibility(View.GONE);
                } else {
                    mStoreBrochures.setVisibility(View.GONE);
                    String retailerName = mStore.getRetailerName();
                    // Unlike the async refreshes, this ticker query runs on the main thread inside
                    // the loader callback.
                    boolean isTickerAdded = TickerManager.getInstance().isTickerWithName(getActivity(), retailerName);
                    mAddAlertView.setVisibility(View.VISIBLE);

                    if (isTickerAdded){
                        mAddAlertTitle.setText(getString(R.string.storeAddAlertTitle, mStore.getRetailerName()));
                        mAddAlertText.setText(getString(R.string.storeAlertAdded, mStore.getRetailerName()));
                        mAddAlertIconText.setText(R.string.storeAlertAddedClick);
                    } else {
                        mAddAlertTitle.setText(getString(R.string.storeAddAlertTitle, mStore.getRetailerName()));
                        mAddAlertText.setText(getString(R.string.storeAddAlert));
                        mAddAlertIconText.setText(R.string.storeAddAlertClick);
                    }
                }

            }
        }
    }

    /**
     * Dereferences the views without null checks, which assumes initView ran before the loader was
     * created.
     */
    @Override
    public void onLoaderReset(Loader<Store> storeLoader) {
        mLoadingBrochures.setVisibility(View.GONE);
        mStoreBrochures.setVisibility(View.GONE);
        mAddAlertView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the first setStore, since mCloseIconContainer is assigned in
     * initViewHolder.
     */
    public void hideCloseIconContainer(){
        if (mCloseIconContainer!=null){
            mCloseIconContainer.setVisibility(View.GONE);
        }
    }

    public void showCloseIconContainer(){
        if (mCloseIconContainer!=null){
            mCloseIconContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before any load has bound the list, mBrochureList is null, so the loading indicator is
     * hidden instead. Once the list exists, the indicator is left as is.
     */
    public void hideBrochureList() {
        if (mBrochureList!=null){
            mBrochureList.setVisibility(View.GONE );
        }else if (mLoadingBrochures!=null){
            mLoadingBrochures.setVisibility(View.GONE);
        }
    }

    public void showBrochureList() {
        if (mBrochureList!=null){
            mBrochureList.setVisibility(View.VISIBLE );
        }else if (mLoadingBrochures!=null){
            mLoadingBrochures.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Listens for the local "custom-intent" action. It refreshes only when the TickerService extra
     * is true and a retailer name is present. It does not compare that name with the shown store,
     * so any retailer's update refreshes both icons. This is also what clears the spinner left by
     * toggleTickerInBackground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasTickerUpdate = intent.getBooleanExtra("TickerService", false);
            String retailerName = intent.getStringExtra("ticker-retailer-name");
            if (hasTickerUpdate && retailerName != null) {
                initAlertIcon(context);
                initInternalAlertIcon(context);
            }
        }
    };
}
