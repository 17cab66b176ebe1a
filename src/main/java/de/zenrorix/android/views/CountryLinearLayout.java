/*
 * A clickable row that shows the selected country as a flag and a name, and opens a country picker
 * dialog when tapped while the device is online. initCountryLinearLayout must run first: it finds
 * the row container, installs the click handler and fills the views from the stored selection.
 * After that, updateCountry refreshes the same flag and name views.
 */
package de.zenrorix.android.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.NetworkManager;

public class CountryLinearLayout extends LinearLayout {

	public CountryLinearLayout(Context context) {
		super(context);
	}

	public CountryLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountryLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LinearLayout countryRow;
	private ImageView countryImage;
	private TextView countryText;

	public void initCountryLinearLayout(final Context context,
			final FragmentManager fragmentManager,
			final CountryDialog.CountrySelectorListener selector) {

		// countryRow stays null until this runs, and checkLayoutCountryViews looks up the child
		// views through it, so updateCountry must not be called before init.
		countryRow = (LinearLayout) findViewById(R.id.country_row_container);
		final CountryLinearLayout layout = this;

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkManager.isConnected(getContext())) {
					CountryDialog myDialog = CountryDialog.newInstance(false);
					myDialog.setSelector(selector, layout);
					myDialog.show(fragmentManager, "");
					// Forces the dialog fragment's transaction to commit right away rather than on
					// a later pass of the main thread.
					fragmentManager.executePendingTransactions();
				} else {
					// When offline, no dialog is shown; a long toast explains why.
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.no_internet_connection),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		int countryIndex = CountryManager.getSelectedCountryIndex(context);
		updateViewsWithCountry(context, countryIndex);
	}

	public void updateCountry(Context context, int countryIndex) {
		updateViewsWithCountry(context, countryIndex);
	}

	private void updateViewsWithCountry(Context context, int countryIndex) {
		checkLayoutCountryViews();

		// The flag comes from the given index, which must lie within COUNTRY_FLAGS, while the name
		// is read from the stored country path, so the two only match when the index agrees with
		// the stored selection.
		countryImage
				.setImageResource(CountryManager.COUNTRY_FLAGS[countryIndex]);
		countryText.setText(CountryManager.getCountryName(CountryManager
				.getCountryPath(context)));
	}

	private void checkLayoutCountryViews() {
		// Each child view is looked up once and then cached in its field.
		if (countryImage == null) {
			countryImage = (ImageView) countryRow.findViewById(R.id.country_icon);
		}

		if (countryText == null) {
			countryText = (TextView) countryRow.findViewById(R.id.country_text);
		}
	}
}
