/*
 * Finds one mall by id: it downloads the mall list for the given location with distance and
 * returns the entry whose id matches.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Malls;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MallLoader extends AsyncTaskLoader<Mall> {

	private static final String TAG = MallLoader.class.getSimpleName();
	private String mLocationParams;
	private Mall mMall;
	private int mMallId;
	
	public MallLoader(Context context, int mallId, String locationParams) {
		super(context);
		mLocationParams = locationParams;
		mMallId = mallId;
	}
	
	@Override
	protected void onStartLoading() {
		// No held result is delivered; every start triggers a new download.
		forceLoad();		
	}
	
	@Override
	public Mall loadInBackground() {
		// If the fetch fails or no mall matches, mMall keeps whatever an earlier load of this
		// instance found, which is null on the first run.
		try {
			Malls resultMalls = getMalls();
			for (int i = 0; i < resultMalls.size(); i++) {
				Mall mall = resultMalls.get(i);
				if (mall.getId() == mMallId) {
					mMall = mall;
					break;
				}
			}
		} catch (HttpException e) {
		} catch (JSONException e) {
		}
		return mMall;
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	private Malls getMalls() throws HttpException, JSONException {	
		String mallsOption = "mallGet";
		UrlBuilder mUrlBuilder = new UrlBuilder(mallsOption);
		mUrlBuilder.location(mLocationParams)
			.distance();

		String url = mUrlBuilder.buildUrl(getContext());
		return new Malls(getContext(), url);
	}

}
