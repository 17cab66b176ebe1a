/*
 * Loads a paged brochure list, sorted as new, near or popular, and grows it as the user scrolls.
 * The paging state is static, so every instance shares it. The brochure grid scroller calls
 * updateOffset to move offset forward one page before it restarts the loader. loadInBackground
 * fetches only when offset is zero or differs from the last offset used. With keepPrevious, new
 * results are appended to the list handed in; otherwise paging restarts at zero and the list is
 * replaced.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class BrochuresLoader extends AsyncTaskLoader<Brochures> {

	public static final int OPTION_NEW = 0;
	public static final int OPTION_NEAR = 1;
	public static final int OPTION_POPULAR = 2;

	private static final String TAG = BrochuresLoader.class.getSimpleName();

	private static final int SMALL_LIMIT = 40;
	private static final int LARGE_LIMIT = 60;

	/**
	 * offset is the start of the next page to request; previousOffset is the offset last
	 * requested, and the pair tells loadInBackground whether a new page is pending.
	 */
	private static int offset = 0;
	private static int previousOffset = offset;
	/**
	 * Page size, raised to LARGE_LIMIT on large screens; nothing here sets it back, so it stays 60
	 * for the rest of the process once any instance saw a large screen.
	 */
	private static int limit = SMALL_LIMIT;

	private Brochures mBrochures;
	private int mSortOption;
	private boolean mKeepPrevious;
	
	/**
	 * Example with limit 40: offset 0 becomes 40 and previousOffset 0, so the next
	 * loadInBackground sees 0 != 40 and requests offset 40.
	 */
	public static void updateOffset(){
		previousOffset = offset;
		offset += limit;
	}
	
	/**
	 * resets the offset
	 * @param forced If true, offset and previous offset are set to 0;
	 *               otherwise the offset is only reset if the previous offset is 0
	 */
	public static void resetOffset(boolean forced){
		if(forced){
			offset = 0;
			previousOffset = offset;
		}else{
			// just reset offset if previous offset is set to 0
			if(previousOffset==0){
				// Example: if updateOffset took offset from 0 to 40 but no load has run,
				// previousOffset is still 0 and offset drops back to 0; once a load has recorded
				// 40, offset is left as is.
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

	public BrochuresLoader(Context context, int sortOption, boolean keepPrevious, Brochures brochures) {
		super(context);
		mSortOption = sortOption;
		mKeepPrevious = keepPrevious;
		if (mKeepPrevious) mBrochures = brochures;
		else resetOffset(true);
		setLimitFromScreenSize(context);
	}
	
	private void setLimitFromScreenSize(Context context) {
		int screenSize = (context.getResources().getConfiguration().screenLayout)
		& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setLimit(LARGE_LIMIT);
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
				
				Brochures resultBrochures = getBrochures(mSortOption);
				// Ids already held are gathered first, so a page overlapping earlier results adds
				// only brochures whose id is not yet in the list.
				if (mKeepPrevious && mBrochures != null) {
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
				// mBrochures keeps its old value. previousOffset is restored, so this page is
				// requested again on the next load.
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

	private Brochures getBrochures(int brochureOption) throws HttpException {
		String brochureType;
		switch (brochureOption) {
		case OPTION_NEW:
			brochureType = "brochuresListNewV2";
			break;
		case OPTION_NEAR:
			brochureType = "brochuresListNearV2";
			break;
		case OPTION_POPULAR:
			brochureType = "brochuresListPopularV2";
			break;
		default:
			// Any unknown sort option falls back to the popular list.
			brochureType = "brochuresListPopularV2";
		}
		UrlBuilder mUrlBuilder;
		mUrlBuilder = new UrlBuilder(brochureType);
		mUrlBuilder.location().distance().sectorFilter().limit(limit).offset(offset);
		String url = mUrlBuilder.buildUrl(getContext());

		return new Brochures(getContext(), url);
	}



}
