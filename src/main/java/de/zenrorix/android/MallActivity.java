/*
 * Shows one mall in a MallFragment, passing it the Mall object and three boolean flags from the
 * starting intent. Each flag is true only if its extra is present. Once read, the extra is removed
 * from the intent object, so later reads of that intent see it absent. When a fragment already
 * exists, it is updated in place instead of replaced. Brochure clicks from the list open the
 * viewer through BrochureHelper.
 */
package de.zenrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.BrochuresListFragment;
import de.zenrorix.android.fragment.MallFragment;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Mall;

public class MallActivity extends BaseFragmentActivity implements BrochuresListFragment.OnFragmentResultListener {

	private static final int TRANSITION_ENTER_DURATION = 600;
	private static final int TRANSITION_EXIT_DURATION = 200;
	public static final String EXTRA_MALL_OBJECT = "extraMallObject";
	public static final String EXTRA_OPEN_NEW = "extraOpenNew";
	public static final String EXTRA_TO_MAP = "extraToMap";
	public static final String EXTRA_TO_STORES = "extraToStores";
	public final static String MESSAGE = "MallActivity";
	public static final String FILTER_CUSTOM_INTENT = "custom-mall-intent";
	
	private static final String MALL_FRAGMENT_TAG = "mallFragmentTAG";
	private Mall mMall;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		boolean isOpenNew = false;
		boolean toMap = false;
		boolean toStores = false;
		Intent openMallIntent = getIntent();
		// Null if the intent carries no mall under EXTRA_MALL_OBJECT.
		mMall = (Mall)openMallIntent.getSerializableExtra(EXTRA_MALL_OBJECT);

		if (openMallIntent.hasExtra(EXTRA_OPEN_NEW)) {
			isOpenNew = true;
			openMallIntent.removeExtra(EXTRA_OPEN_NEW);
		}

		if (openMallIntent.hasExtra(EXTRA_TO_MAP)) {
			toMap = true;
			openMallIntent.removeExtra(EXTRA_TO_MAP);
		}

		if (openMallIntent.hasExtra(EXTRA_TO_STORES)) {
			toStores = true;
			openMallIntent.removeExtra(EXTRA_TO_STORES);
		}		
		
		// A new fragment is added only to an empty container. commitAllowingStateLoss allows the
		// commit even after state was saved, at the risk of losing it on restore.
		if(fragmentManager.findFragmentById(android.R.id.content) == null) {
			MallFragment mallFragment = MallFragment.newInstance(mMall, toMap, toStores, isOpenNew);
			// newInstance may return null, in which case nothing is added.
			if (mallFragment != null) {
				fragmentManager.beginTransaction().add(android.R.id.content, 
						mallFragment, MALL_FRAGMENT_TAG).commitAllowingStateLoss();	
			}
		}else{
			// The existing fragment is found by the tag given when it was added, and receives the
			// new mall and flags.
			Fragment oldFragment = fragmentManager.findFragmentByTag(MALL_FRAGMENT_TAG);
			if(oldFragment != null){
				MallFragment mallFragment = (MallFragment) oldFragment;
				mallFragment.setMall(mMall, toMap, toStores, isOpenNew);
			}
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home){
			Intent homeIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP brings an existing HomeActivity forward and closes activities above it,
			// and this activity finishes as well.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
            finish();
			return true;
		}
		return false;
	}

	/**
	 * Loading callbacks need no handling here.
	 */
	@Override
	public void onLoadingStarted() {
	}

	@Override
	public void onLoadingFinished() {
	}

	@Override
	public void onBrochureClicked(Brochure brochure, String trafficSource, String locationParams, View transitionView) {
		Intent brochureIntent = new Intent(this, ViewerActivity.class);
		// The viewer is opened through BrochureHelper with the brochure's preview URL. The
		// transition uses the child view with id image, so transitionView must contain one.
		BrochureHelper.initViewer(this, brochure.getId(), trafficSource).setPreviewUrl(brochure.getBrochurePreviewImage()).view(this, transitionView.findViewById(R.id.image));	
	}


}
