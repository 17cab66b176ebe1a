/*
 * Shows one page of a four-page tour. The static factory stores the page index in the fragment
 * arguments, and onCreate reads it back into mPageType. onCreateView then inflates the shared
 * layout and calls initTourPage, which picks the icon, image and message for that index. Because
 * the index lives in the arguments bundle, it is still there when the system recreates the
 * fragment.
 */
package de.zenrorix.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.lib.R;

public class TourPageFragment extends DialogFragment {

	/**
	 * Page indices passed to newInstace and matched in initTourPage. They start at 0, so a missing
	 * argument key reads back as the map page.
	 */
	public static final int MAP_PAGE_INDEX = 0;
	public static final int GRID_PAGE_INDEX = 1;
	public static final int STORE_PAGE_INDEX = 2;
	public static final int ALERT_PAGE_INDEX = 3;

	private static final String PAGE_TYPE_KEY = "page_type_key";

	private int mPageType = MAP_PAGE_INDEX;
	private View mView;

	/**
	 * onCreate reads the arguments without a null check, so the fragment has to be created here,
	 * where the bundle with the page index is attached.
	 */
	public static Fragment newInstace(int pageIndex) {

		TourPageFragment fragment = new TourPageFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(PAGE_TYPE_KEY, pageIndex);

		fragment.setArguments(bundle);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPageType = getArguments().getInt(PAGE_TYPE_KEY);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it, because the container adds the returned view
		// itself. mView must be assigned before initTourPage, which looks up its children in it.
		mView = inflater.inflate(R.layout.fragment_tour_page, container, false);

		initTourPage();

		return mView;
	}

	private void initTourPage() {

		ImageView ivPageIcon = (ImageView) mView
				.findViewById(R.id.tour_page_icon);
		ImageView ivPageImage = (ImageView) mView
				.findViewById(R.id.tour_page_image);
		TextView tvPageText = (TextView) mView.findViewById(R.id.tour_page_text);
		
		Drawable pageIcon = null;
		Drawable pageImage = null;
		String pageMessage = "";

		// An index outside the four cases leaves both drawables null and the message empty. The
		// layout's own images then stay, and the text is set to an empty string.
		switch (mPageType) {

		case MAP_PAGE_INDEX:
			pageIcon = getResources().getDrawable(R.drawable.ico_tour_map);
			pageImage = getResources().getDrawable(R.drawable.ic_tour_map_img);
			pageMessage = getResources().getString(R.string.tour_map_message);
			break;

		case GRID_PAGE_INDEX:
			pageIcon = getResources().getDrawable(R.drawable.ico_tour_grid);
			pageImage = getResources().getDrawable(R.drawable.ic_tour_grid_img);
			pageMessage = getResources().getString(R.string.tour_grid_message);
			break;

		case STORE_PAGE_INDEX:
			pageIcon = getResources().getDrawable(R.drawable.ico_tour_store);
			pageImage = getResources().getDrawable(R.drawable.ic_tour_store_img);
			pageMessage = getResources().getString(R.string.tour_store_message);
			break;

		case ALERT_PAGE_INDEX:
			pageIcon = getResources().getDrawable(R.drawable.ico_tour_alerts);
			pageImage = getResources().getDrawable(R.drawable.ic_tour_alerts_img);
			pageMessage = getResources().getString(R.string.tour_alerts_message);
			break;
		}
		
		
		if(pageIcon != null){
			ivPageIcon.setImageDrawable(pageIcon);
		}		
		if(pageImage != null){
			ivPageImage.setImageDrawable(pageImage);
		}
		tvPageText.setText(pageMessage);
		

	}

}
