/*
 * Handles the install-referrer broadcast. A referrer with utm_campaign, utm_product and
 * utm_country is parsed into a search target and a country; one with hl and link is only logged. A
 * campaign becomes a HomeActivity intent: either a direct search, or a brochure viewer built from
 * the first ProductSearchLoader result. That intent starts at once only when
 * HomeActivity.hasCreated is set and the country matches CountryManager's path. Otherwise it waits
 * in the static fields until initCampaignBrochureView replays it and clears them.
 */
package de.zenrorix.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.loader.ProductSearchLoader;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.ProductSearchResult;
import de.zenrorix.android.models.ProductSearchResults;
import de.zenrorix.android.utils.CountryManager;

import java.util.Locale;

public class CampaignTrackingReceiver extends BroadcastReceiver implements
		Loader.OnLoadCompleteListener<ProductSearchResults> {

	static final String TAG = "CampaignTrackingReceiver";
	
	private ProductSearchLoader searchLoader;
	private Context mContext;
	private String campaignTarget;
	/**
	 * Static, like intent, so a pending campaign outlives this receiver instance and stays
	 * readable through the static accessors; every start of the stored intent resets both to null.
	 */
	private static String campaignCountry;
	private static Intent intent;
	
	private static final String prefix_campaign = "utm_campaign=";
	private static final String prefix_product = "&utm_product=";
	private static final String prefix_country = "&utm_country=";
	private static final String prefix_link_country = "&hl=";
	private static final String prefix_link = "&link";

	/**
	 * The campaign test runs first, so a referrer matching both patterns is handled as a campaign.
	 */
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		Bundle extras = intent.getExtras();
		String referrer = extras.getString("referrer");

		if(isCampaignReferrer(referrer))
		{
			initActionForCampaignReferrer(referrer);
		}
		else
		{
			if(isLinkReferrer(referrer))
			{
				initActionForLinkReferrer(referrer);	
			}
		}
	}
	
	private void initActionForLinkReferrer(String referrer) {
		// For "x&hl=ES&link" the text between "&hl=" and "&link" is "ES", lowercased to "es"; the
		// result is only logged.
		int link_location = referrer.indexOf(prefix_link_country) + prefix_link_country.length();
		String link_country = referrer.substring(link_location, referrer.indexOf(prefix_link));
		link_country = link_country.toLowerCase(Locale.getDefault());
		Log.e(TAG, "Detectada instalación desde link para el país " + link_country);
	}

	private void initActionForCampaignReferrer(String referrer)
	{
		// Assumes the referrer begins with utm_campaign=, since the start is the prefix length
		// rather than its index; "utm_campaign=shoes&utm_product=false&utm_country=DE" yields
		// "shoes", product "false", country "de".
		String campaign = referrer.substring(prefix_campaign.length(), referrer.indexOf(prefix_product));	
		
		String product = referrer.substring(
				referrer.indexOf(prefix_product) + prefix_product.length(),
				referrer.indexOf(prefix_country)
		);
		// Only the exact text "true" counts: it goes straight to a search intent, and anything
		// else first runs the loader on the campaign text.
		boolean isProduct = product.equals("true");

		String country = referrer.substring(referrer.indexOf(prefix_country)
				+ prefix_country.length());
		country = country.toLowerCase(Locale.ROOT);

		this.campaignCountry = country;
		this.campaignTarget = campaign;

		if(campaignTarget != null && !campaignTarget.isEmpty())
		{
			if (!isProduct) {
				searchLoader = new ProductSearchLoader(mContext, campaignTarget);
				// Results arrive in onLoadComplete, which relies on the mContext set in onReceive.
				searchLoader.registerListener(searchLoader.getId(), this);
				searchLoader.startLoading();
		
			} else {
				initProductSearch();
			}
		}
	}
	
	private boolean isLinkReferrer(String referrer) {
		return referrer.contains(prefix_link_country) && referrer.contains(prefix_link);
	}

	private boolean isCampaignReferrer(String referrer) {
		return referrer.contains(prefix_campaign)
				&& referrer.contains(prefix_country)
				&& referrer.contains(prefix_product);
	}

	@Override
	public void onLoadComplete(Loader<ProductSearchResults> loader,
			ProductSearchResults data) {

		int size = data.size();
		if (size != 0 && mContext != null) {
			initBrochureViewerForResult(data);
		}
	}

	private void initProductSearch() {
		intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("countryCode", campaignCountry);
		intent.addCategory("search");
		intent.putExtra("searchQuery",  campaignTarget);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The intent is already stored, so if the app is not ready or the country differs it stays
		// pending for HomeActivity.
		if(HomeActivity.hasCreated && campaignCountry != null && campaignCountry.equals(CountryManager.getCountryPath(mContext)))
		{
			mContext.startActivity(intent);
			intent = null;
			campaignCountry = null;
		}
	}

	private void initBrochureViewerForResult(ProductSearchResults data) {
		ProductSearchResult result = data.get(0);
		if (result != null) {

			Brochure brochure = result.getBrochure();
			if (brochure != null) {
				intent = new Intent(mContext, HomeActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("tab", 0);
				intent.putExtra("brochureId",
						Integer.toString(brochure.getId()));
				intent.putExtra("pageNum",
						Integer.toString(result.getPageNr()));
				intent.addCategory("openViewer");
				
				if(HomeActivity.hasCreated && campaignCountry != null && campaignCountry.equals(CountryManager.getCountryPath(mContext)))
				{
					mContext.startActivity(intent);
					intent = null;
					campaignCountry = null;
				}
			}
		}
	}
	
	public static String getCampaignCountry(){
		return campaignCountry;
	}
	
	/**
	 * True from when an intent is built until it is started, here or by initCampaignBrochureView.
	 */
	public static boolean hasReceivedInstallationCampaign(){
		return intent != null;
	}
	
	/**
	 * Call only after hasReceivedInstallationCampaign returned true; it starts the stored intent
	 * from the given activity, then clears it and the country.
	 */
	public static void initCampaignBrochureView(Activity activity)
	{
		activity.startActivity(intent);
		intent = null;
		campaignCountry = null;
	}
}
