/*
 * Loads the stores of one mall in pages and appends further pages as the user scrolls. Static
 * offset, previousOffset and limit are shared by all instances. The mall stores scroller calls
 * updateOffset before restarting, and loadInBackground fetches only when offset is zero or differs
 * from the last offset used. Without a mall, or when the request fails, getStores yields null.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.MallStoreHelper;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.BasicConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class MallStoresLoader extends AsyncTaskLoader<Stores> {

	private static final String TAG = MallStoresLoader.class.getSimpleName();

	private static final int SMALL_MALLS_LIMIT = 30;
	private static final int LARGE_MALLS_LIMIT = 50;

	private static int offset = 0;
	private static int previousOffset = offset;
	private static int limit = SMALL_MALLS_LIMIT;

	private Mall mMall;
	private String mLocationParams;
	private Stores mStores;
	private boolean mKeepPrevious;

	public MallStoresLoader(Context context) {
		super(context);
	}

	public MallStoresLoader(Context context, Mall mall, String locationParams, boolean keepPrevious, Stores stores) {
		super(context);
		mMall = mall;
		mLocationParams = locationParams;
		mKeepPrevious = keepPrevious;
		// Keeping previous adopts the passed list as the base to append to; otherwise paging
		// restarts from offset zero.
		if (mKeepPrevious) mStores = stores;
		else resetOffset(true);
		setLimitFromScreenSize(context);
	}

	public static void updateOffset(){
		previousOffset = offset;
		offset += limit;
	}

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
		if (mKeepPrevious || mStores == null || MallStoreHelper.isOld(getContext(), mStores)) {
			forceLoad();
		} else {
			deliverResult(mStores);
		}
	}

	@Override
	public Stores loadInBackground() {
		// if called initially or load_more has been pressed
		if (offset == 0 || previousOffset != offset) {
			// update previousOffset
			previousOffset = offset;
			Stores resultStores = getStores();
			if (mKeepPrevious && mStores != null) {
				List<Integer> previousMallIds = new ArrayList<Integer>();
				for (int i = 0; i < mStores.size(); i++) previousMallIds.add(mStores.get(i).getId());
				// A null page counts as empty, leaving the held list as it was.
				int nsize = resultStores == null ? 0 : resultStores.size();
				for (int i = 0; i < nsize; i++) {
					Store store = resultStores.get(i);
					if (store != null && !previousMallIds.contains(store.getId())) {
						mStores.add(store);							
					}
				}
			} else {
				// Without keepPrevious a failed fetch replaces the held list with null, so the
				// next onStartLoading forces a load.
				mStores = resultStores;
			}
		}
		return mStores;
	}
	
	/**
	 * Builds the URL from the mallStoresGet template with the mall id, then appends limit, offset
	 * and the location parameters; an HttpException is swallowed and the method returns null.
	 */
	public Stores getStores(){
		if (mMall != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mallId", String.valueOf(mMall.getId()));
			try {
				String url = BasicConfig.getInstance(getContext(), false)
						.getTemplateUrlForKey("mallStoresGet", map);
				url = url + "&limit=" + limit;
				url = url + "&offset=" + offset;
				url = url + "&" + mLocationParams;

				return MallStoreHelper.getRemoteStores(getContext(), url);
			} catch (HttpException e) {
			}
		}
		return null;
	}

}
