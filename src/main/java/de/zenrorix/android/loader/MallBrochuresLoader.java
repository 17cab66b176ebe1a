/*
 * Loads the brochures of one mall in pages and grows the list as the user scrolls, with its own
 * static paging state and smaller page sizes than BrochuresLoader. The brochure grid scroller
 * calls updateOffset here and on BrochuresLoader together before restarting its loader.
 * loadInBackground requests a page only when offset is zero or has moved past the last requested
 * offset. With keepPrevious the page is merged into the list handed in, skipping known ids;
 * otherwise it replaces the list.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.utils.BasicConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class MallBrochuresLoader extends AsyncTaskLoader<Brochures> {

	private static final String TAG = MallBrochuresLoader.class.getSimpleName();

	private static final int SMALL_MALLS_LIMIT = 30;
	private static final int LARGE_MALLS_LIMIT = 50;

	private static int offset = 0;
	private static int previousOffset = offset;
	private static int limit = SMALL_MALLS_LIMIT;

	private int mMallId;
	private String mLocationParams;
	private Brochures mBrochures;
	private boolean mKeepPrevious;

	/**
	 * This constructor leaves mall id, location and keep flag at their defaults and touches
	 * neither the static offset nor the limit.
	 */
	public MallBrochuresLoader(Context context) {
		super(context);
	}

	public MallBrochuresLoader(Context context, int mallId, String locationParams, boolean keepPrevious, Brochures brochures) {
		super(context);
		mMallId = mallId;
		mLocationParams = locationParams;
		mKeepPrevious = keepPrevious;
		// Without keepPrevious the shared paging is forced back to zero, so the first page is
		// requested.
		if (mKeepPrevious) mBrochures = brochures;
		else resetOffset(true);
		setLimitFromScreenSize(context);
	}
	
	/**
	 * Example with limit 30: offset 30 becomes 60 and previousOffset 30, so the next load requests
	 * offset 60.
	 */
	public static void updateOffset(){
		previousOffset = offset;
		offset += limit;
	}
	
	/**
	 * forced zeroes both values; otherwise offset is zeroed only while previousOffset is still 0.
	 */
	public static void resetOffset(boolean forced){
		if(forced){
			offset = 0;
			previousOffset = offset;
		}else{
			if(previousOffset==0){
				offset=0;
			}
		}
	}
	
	public static int getOffset() {
		return offset;
	}
	
	private static void setLimit(int newLimit) {
		limit = newLimit;
	}
		
	private void setLimitFromScreenSize(Context context) {
		int screenSize = (context.getResources().getConfiguration().screenLayout)
		& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setLimit(LARGE_MALLS_LIMIT);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mKeepPrevious || mBrochures == null || BrochureHelper.isOld(getContext(), mBrochures)) {
			forceLoad();
		} else {
			deliverResult(mBrochures);
		}
	}

	@Override
	public Brochures loadInBackground() {
		// if called initially or load_more has been pressed
		if (offset == 0 || previousOffset != offset) {
			int lastPreviousOffset = previousOffset;
			// update previousOffset
			previousOffset = offset;
			try {
				Brochures resultBrochures = getBrochures();
				if (mKeepPrevious && mBrochures != null) {
					// Ids already held are gathered first so that a page overlapping earlier
					// results adds only brochures not yet shown.
					List<Integer> previousBrochureIds = new ArrayList<Integer>();
					for (int i = 0; i < mBrochures.size(); i++) previousBrochureIds.add(mBrochures.getBrochureId(i));
					int nsize = resultBrochures.size();
					for (int i = 0; i < nsize; i++) {
						Brochure newBrochure = resultBrochures.valueAt(i);
						if (newBrochure != null && !previousBrochureIds.contains(newBrochure.getId())) {
							mBrochures.addBrochure(newBrochure);							
						}
					}
				} else {
					mBrochures = resultBrochures;
				}
			} catch (HttpException e) {
				// The cached list is returned unchanged, and previousOffset is restored, so this
				// page is requested again on the next load.
				previousOffset = lastPreviousOffset;
				Log.e(TAG, e.getMessage());
			}
		}
		return mBrochures;
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	private Brochures getBrochures() throws HttpException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mallId", String.valueOf(mMallId));

		Brochures brochures = null;

		try {
			// The template URL for the mall id is extended with limit, offset and the raw location
			// parameter string as extra query parameters.
			String url = BasicConfig.getInstance(getContext(), false)
					.getTemplateUrlForKey("mallBrochuresGet", map);
			url = url + "&limit=" + limit;
			url = url + "&offset=" + offset;
			url = url + "&" + mLocationParams;

			brochures = new Brochures(getContext(), url, "list");
		} catch (HttpException e) {
			throw e;
		}

		return brochures;
	}

}
