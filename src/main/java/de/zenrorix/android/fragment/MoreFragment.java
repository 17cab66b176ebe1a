/*
 * Builds the entries of a "more" menu as rows of a MatrixCursor with the columns _id, image and
 * title, then hands that cursor and this fragment to a MoreAdapter that fills a RecyclerView. Some
 * rows always appear, while about-us, privacy and terms rows depend on feature flags read through
 * Settings. The privacy row also needs a non-empty privacy URL from BasicConfig. The public
 * methods each launch one action: opening the store rating page, showing the tour dialog, or
 * sending a recommendation or opinion message through a chooser.
 */
package de.zenrorix.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zenrorix.android.WebActivity;
import de.zenrorix.android.adapter.MoreAdapter;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.DividerItemDecoration;
import de.zenrorix.android.utils.Settings;

import org.apache.http.HttpException;

public class MoreFragment extends Fragment {
	/**
	 * Row ids stored in the cursor's _id column; they do not follow display order, which comes
	 * only from the order of the addRow calls below (about us, new store, recommend, rating, help
	 * tour, opinion, privacy, terms).
	 */
	public static final int ITEM_ABOUT_US     = 0;
	public static final int ITEM_RECOMMEND    = 2;
	public static final int ITEM_RATING       = 3;
	public static final int ITEM_HELP_TOUR    = 7;
	public static final int ITEM_YOUR_OPINION = 4;
	public static final int ITEM_PRIVACY      = 5;
	public static final int ITEM_TERMS        = 6;
	public static final int ITEM_NEW_STORE    = 1;
	
	/**
	 * These names match the strings in the cols array used to build the cursor in onCreateView.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_ICON = "image";

	class MoreEntry{
		int id;
		Drawable drawable;
	}
	
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<MoreAdapter.ViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_more, container, false);

		/*
		 * set up recycler view
		 */
        mRecyclerView  = (RecyclerView) view.findViewById(R.id.listMore);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
         
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Column order here fixes the position of each value in every addRow array: id first, then
        // the drawable resource id, then the title string.
        String[] cols = new String[] { "_id", "image", "title" };

        MatrixCursor c = new MatrixCursor( cols );
        if(Settings.isFeatureEnabled(getActivity(), R.bool.feature_more_aboutus)) {
	        c.addRow(new Object[] {
	        		ITEM_ABOUT_US, 
	        		R.drawable.ic_drawer_info_dark, 
	        		getResources().getString(R.string.more_about_us)});
        }
        c.addRow(new Object[] {
        		ITEM_NEW_STORE, 
        		R.drawable.ico_new_store, 
        		getResources().getString(R.string.new_store_header)});
        c.addRow(new Object[] {
        		ITEM_RECOMMEND, 
        		R.drawable.ico_recommend, 
        		getResources().getString(R.string.more_recommend)});
        c.addRow(new Object[] {
        		ITEM_RATING, 
        		R.drawable.ic_drawer_alert_dark, 
        		getResources().getString(R.string.more_rating)});

        c.addRow(new Object[] {
        		ITEM_HELP_TOUR,
        		R.drawable.ico_tour_enabled, 
        		getResources().getString(R.string.more_help_tour)});

        c.addRow(new Object[] {
        		ITEM_YOUR_OPINION,
        		R.drawable.ico_your_opinion, 
        		getResources().getString(R.string.more_your_opinion)});
        
        // The privacy row needs both the feature flag and a non-empty URL; a null or empty URL, or
        // any exception thrown by the lookup, leaves hasPrivacy false and the row is left out.
        if(Settings.isFeatureEnabled(getActivity(), R.bool.feature_more_privacy)) {
			boolean hasPrivacy = false;
			try {
				String privacyURL = BasicConfig.getInstance(null, false).getRealUrlForKey(WebActivity.Type.PRIVACY.API_KEY);
				if(privacyURL != null && privacyURL.length() > 0) {
        	        hasPrivacy = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(hasPrivacy) {
		        // we got a privacy screen, so show item
		        c.addRow(new Object[] {
		        		ITEM_PRIVACY,
		        		R.drawable.ico_more_privacy, 
		        		getResources().getString(R.string.more_privacy)});
			}
        }
        if(Settings.isFeatureEnabled(getActivity(), R.bool.feature_more_terms)) {
	        c.addRow(new Object[] { 
	        		ITEM_TERMS,
	        		R.drawable.ico_more_terms, 
	        		getResources().getString(R.string.more_legal_info)});
        }

		// The adapter gets the finished cursor, so rows added after this point would not be shown.
		mAdapter = new MoreAdapter( c , this );
        mRecyclerView.setAdapter(mAdapter);

		return view;
	}
	
	/**
	 * Tries the market: URI first; if no installed app handles it, ActivityNotFoundException falls
	 * back to the web store page for the same package name.
	 */
	public void goToAppRating(){
		final String appPackageName = getActivity().getPackageName();
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	
	/**
	 * Any dialog already shown under the tag "tour_dialog" is removed in the same transaction that
	 * shows the new one, so only one tour dialog is attached at a time.
	 */
	public void showTourDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("tour_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		
		TourDialogFragment newFragment = TourDialogFragment.newInstance();
		// Uses the platform full Theme so the dialog does not take the default dialog styling.
		newFragment.setStyle(TourDialogFragment.STYLE_NORMAL, android.R.style.Theme);
		newFragment.show(ft, "tour_dialog");
	}
	
	/**
	 * The message text is built as recommend_body, a space, the "appStoreAndroid" URL, a space,
	 * then recommend_end.
	 */
	public void startEmailRecommendIntent() {
		   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		   emailIntent.setType("text/plain");
		   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));

		   StringBuilder body = new StringBuilder();
		   body.append(getString(R.string.recommend_body));
		   body.append(" ");
		   // If the URL lookup throws either exception, only the URL is left out; both spaces and
		   // the closing text are still appended.
		   try {
			body.append(BasicConfig.getInstance(getActivity(), false).getRealUrlForKey("appStoreAndroid"));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (NoSuchKeyException e) {
			e.printStackTrace();
		}
		   body.append(" ");
		   body.append(getString(R.string.recommend_end));
		   
		   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
		   startActivity(Intent.createChooser(emailIntent, getString(R.string.recommend_title)));
	}

	/**
	 * Pre-fills only the recipient from the opinion_to string and the subject; no body text is
	 * set.
	 */
	public void startEmailOpinionIntent() {
		   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		   emailIntent.setType("text/plain");
		   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.opinion_to)});
		   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.opinion_subject));
		   
		   startActivity(Intent.createChooser(emailIntent, getString(R.string.opinion_title)));
	}	
}
