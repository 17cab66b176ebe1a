/*
 * Shows a four-page introductory tour in a dialog: a ViewPager of TourPageFragment pages, a row of
 * four dot indicators with the current page lit, and a close area that dismisses the dialog.
 * onCreateView inflates the layout, styles the dialog window when one exists, then wires the
 * indicators, the close area and the pager. The indicators are set up before the pager because its
 * page listener indexes the icon array. A close text appears once the last page is reached.
 */
package de.zenrorix.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.zenrorix.android.lib.R;

public class TourDialogFragment extends DialogFragment {

	/**
	 * Must match the four indicator ids below and the pager's page count, because onPageSelected
	 * indexes the icon array by page number.
	 */
	private static final int PAGES_NUMBER = 4;

	private ViewPager mViewPager;
	private LinearLayout mView;
	private ImageView[] mPaginationIconArray;
	private Drawable mPaginationIconOn;
	private Drawable mPaginationIconOff;

	public static TourDialogFragment newInstance() {
		return new TourDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = (LinearLayout) inflater.inflate(R.layout.fragment_tour, container, false);
		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is embedded as a plain fragment, so the window
		// setup is skipped then.
		if (dialog != null) {
			// The title feature is dropped here, before the dialog's content is set, and the
			// background is made transparent.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
		}
		initPagination();
		initCloseButton();
		initViewPager();

		return mView;
	}

	private void initPagination() {
		mPaginationIconArray = new ImageView[PAGES_NUMBER];
		mPaginationIconArray[0] = (ImageView) mView.findViewById(R.id.tour_pagination_point_1);
		mPaginationIconArray[1] = (ImageView) mView.findViewById(R.id.tour_pagination_point_2);
		mPaginationIconArray[2] = (ImageView) mView.findViewById(R.id.tour_pagination_point_3);
		mPaginationIconArray[3] = (ImageView) mView.findViewById(R.id.tour_pagination_point_4);
		mPaginationIconOn = getResources().getDrawable(R.drawable.ic_tour_pagination_on);
		mPaginationIconOff = getResources().getDrawable(R.drawable.ic_tour_pagination_off);

		for (int i=0; i<mPaginationIconArray.length; i++) {
			mPaginationIconArray[i].setImageDrawable(mPaginationIconOff);
		}
		// Every dot starts off, then the first one is lit for the opening page.
		mPaginationIconArray[0].setImageDrawable(mPaginationIconOn);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) mView.findViewById(R.id.tour_view_pager);
		mViewPager.setAdapter(new TourPagerAdapter(getChildFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				for (int i=0; i<mPaginationIconArray.length; i++) {
					mPaginationIconArray[i].setImageDrawable(mPaginationIconOff);
				}
				// Exactly one dot is lit: the page's index in the icon array.
				mPaginationIconArray[page].setImageDrawable(mPaginationIconOn);
				// Once shown, the close text is never hidden again, even when paging back.
				if (page==PAGES_NUMBER-1) { // last tour page
					getView().findViewById(R.id.tour_close_text).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initCloseButton() {
		View closeViewContainer = mView.findViewById(R.id.tour_close_container);
		closeViewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Clears the inflated children before the base class tears the view down.
		mView.removeAllViews();
		super.onDestroyView();
	}

	private class TourPagerAdapter extends FragmentPagerAdapter {
		public TourPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return PAGES_NUMBER;
		}

		@Override
		public Fragment getItem(int position) {
			return TourPageFragment.newInstace(position);
		}
	}
}
