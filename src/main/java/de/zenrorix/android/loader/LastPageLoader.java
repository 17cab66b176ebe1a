/*
 * Fetches the brochures shown after the last page of a brochure, for a brochure id and location,
 * and keeps the result so later starts deliver it without a new request.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.models.LastPageBrochures;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;
import org.json.JSONException;

public class LastPageLoader extends AsyncTaskLoader<LastPageBrochures> {

	private String mLocationParams;
	private int mBrochureId;

	@SuppressWarnings("unused")
	private final static String TAG = "LastPageLoader";

	private LastPageBrochures mBrochures;

	public LastPageLoader(Context context, int brochureId, String locationParams) {
		super(context);
		mBrochureId = brochureId;
		mLocationParams = locationParams;
	}

	@Override
	protected void onStartLoading() {		
		// A held result is delivered as is; its age is never checked.
		if (mBrochures != null) {
			deliverResult(mBrochures);
		} else {
			forceLoad();
		}
	}

	@Override
	public LastPageBrochures loadInBackground() {

		UrlBuilder builder = new UrlBuilder("brochureLastPage");
		builder.location(mLocationParams);
		builder.param("brochureId", mBrochureId);

		LastPageBrochures remoteSectorBrochures = null;
		try {
			// The URL is built with the application context rather than the loader's own context.
			String url = builder.buildUrl(getContext().getApplicationContext());
			remoteSectorBrochures = BrochureHelper.getSectorBrochureList(
					getContext(), getContext().getResources(), url);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Any of the caught exceptions leaves the result null; storing that null means the next
		// onStartLoading forces another load.
		mBrochures = remoteSectorBrochures;
		return remoteSectorBrochures;

	}

}
