/*
 * Lists ticker alerts from a cursor, one row per alert with logo, subject, locality, offer count
 * and a read-status line. Whenever the cursor changes, parseCursor walks it and, for each alert
 * id, queries the TickerProvider search URI to build a TickerDetailsItems entry with its brochure
 * items, unread ones first. The resulting mList is what setReadOffersText, getTickerDetailsItemAt,
 * removeAlertAt and hasAlert read, by position or by name. bindView also highlights the row the
 * fragment marks as selected when it shows list and details together.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zenrorix.android.fragment.TickerListFragment;
import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.lib.R;
import es.galrobex.android.domain.entities.TickerDetailsItem;
import es.galrobex.android.domain.entities.TickerDetailsItems;
import de.zenrorix.android.provider.TickerProvider;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class TickerItemCursorAdapter extends CursorAdapter {

	private final ImageListDownloader mImageDownloader = new ImageListDownloader();
	private LayoutInflater mInflater;
	private Activity mActivity;

	private String mCacheDir;

	/**
	 * Parsed alert entries, rebuilt by parseCursor and replaced as a whole; only removeAlertAt
	 * changes the list in place.
	 */
	private ArrayList<TickerDetailsItems> mList = new ArrayList<TickerDetailsItems>();
	private TickerListFragment mListFragment;

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
    );

    private static final String TAG = "TickerItemCursorAdapter";
    final int mCountViewType = 2;

	public TickerItemCursorAdapter(TickerListFragment listFragment,
			Cursor c, boolean isAutoRequery) {
		super(listFragment.getActivity(), c, isAutoRequery);

		mListFragment = listFragment;
		mActivity = listFragment.getActivity();

		mInflater = LayoutInflater.from(listFragment.getActivity());

		// Retailer logos are downloaded into the "logos" cache directory.
		mCacheDir = ImageCacheManager.getCacheDir(listFragment.getActivity(), "logos");
	}

	/**
	 * Returns null for positions at or beyond the end of the parsed list.
	 */
	public TickerDetailsItems getTickerDetailsItemAt(int position) {
		if (mList != null && position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public void changeCursor(Cursor c) {
		parseCursor(c);
		super.changeCursor(c);
	}

	/**
	 * For each row of c, queries the provider at the check URI extended with SEARCH and the row's
	 * _id. It copies subject, locality, objectId and type into a new entry and adds one
	 * TickerDetailsItem per result row. A row whose query returns null adds no entry, and each
	 * result cursor is closed before moving on.
	 */
	private void parseCursor(Cursor c) {
		ArrayList<TickerDetailsItems> list = new ArrayList<TickerDetailsItems>();

		/* a null cursor (e.g. on loader reset) leaves an empty list */
		if (c == null) {
			mList = list;
			return;
		}

		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Cursor co = mActivity.getContentResolver().query(TickerProvider.getCheckUri(mActivity).buildUpon().appendPath("SEARCH")
                    .appendPath(Integer.toString(c.getInt(c.getColumnIndex("_id")))).build(), null, null, null, null);

			if (co != null) {
				co.moveToFirst();
				TickerDetailsItems item = new TickerDetailsItems();
				item.setName(c.getString(c.getColumnIndex("subject")));
				item.setCity(c.getString(c.getColumnIndex("locality")));
				item.setObjectId(Integer.toString(c.getInt(c.getColumnIndex("objectId"))));
				item.setType(c.getString(c.getColumnIndex("type")));

				for (int j = 0; j < co.getCount(); j++) {
					TickerDetailsItem it = new TickerDetailsItem();
					it.setRetailerName(co.getString(co.getColumnIndex("retailerName")));
					it.setUrl(co.getString(co.getColumnIndex("largePreview")));

					// The date text is set only when validFrom is present; if either date fails to
					// parse, an empty string is set.
					if(co.getString(co.getColumnIndex("validFrom")) != null) {
						try {
							it.setDate(Helper.getDaysValid(Helper.getNewDateFormat(3).parse(co.getString(co.getColumnIndex("validFrom"))).getTime(),
									Helper.getNewDateFormat(3).parse(co.getString(co.getColumnIndex("validUntil"))).getTime(), mActivity.getResources()));
						} catch (ParseException e) {
							e.printStackTrace();
							it.setDate("");
						}
					}

					it.setBrochureId(co.getString(co.getColumnIndex("brochure_id")));
					it.setPage(co.getInt(co.getColumnIndex("page")));

					it.setStatus(co.getString(co.getColumnIndex("status")));
					// UNREAD items go to the front and other statuses to the end, so unread
					// brochures come first; items with a null status are not added at all.
					if (it.getStatus() != null) {
                        if (it.getStatus().equals("UNREAD")) {
                            item.addTickerDetailsItemToFront(it);
                        } else {
                            item.addTickerDetailsItemToEnd(it);
                        }
                    }

					co.moveToNext();
				}

				list.add(item);

			}

			if (co != null) {
				co.close();
			}

			c.moveToNext();
		}

		mList = list;

	}

	@Override
	public boolean isEnabled(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return !cursor.getString(cursor.getColumnIndex("ticker_count")).equals("0");

	}

    @Override
    public int getViewTypeCount() {
        return mCountViewType;
    }

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every row uses the same layout, inflated without a parent and filled by bindView.
		return mInflater.inflate(R.layout.list_ticker_item, null, false);
	}

	private ViewHolder initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();

		holder.alertIcon = (ImageView) view.findViewById(R.id.imageLogo);
        holder.alertIconSeparator = view.findViewById(R.id.logoDivider);
		holder.alertName = (TextView) view.findViewById(R.id.product_name);
		holder.offersSeparator = view.findViewById(R.id.ticker_offers_separator);
		holder.offersSelectIcon = (ImageView) view.findViewById(R.id.offers_see_icon);
		holder.alertLocation = (TextView) view.findViewById(R.id.location);
		holder.offersTotalNumber = (TextView) view.findViewById(R.id.offers_number);
		holder.offersReadNumber = (TextView) view.findViewById(R.id.offers_read);

		return holder;
	}

    /**
     * True only for a small screen layout in portrait; with no activity it returns false.
     */
    private boolean isSmallAndPortrait() {
        boolean isTabletSmall;
        boolean isPortrait;
        if (mActivity != null) {
            Configuration configuration = mActivity.getResources().getConfiguration();
            isTabletSmall = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL;
            isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            isTabletSmall = false;
            isPortrait = false;
        }
        return isTabletSmall && isPortrait;
    }


    @Override
	public void bindView(View view, Context context, Cursor cursor) {

		final ViewHolder viewHolder;

		/* restore/init ViewHolder */
		if (view.getTag() == null) {
			viewHolder = initViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

        final int cursorCurrentPosition = cursor.getPosition();
        boolean isSelected = false;
		// Selection highlighting applies only when the fragment shows list and details together;
		// the selected index is compared with this row's cursor position.
		if (mListFragment.isShowingListAndDetails()) {
			final int selectedListItemPosition = mListFragment.getSelectedAlert();
			isSelected = selectedListItemPosition == cursorCurrentPosition;
		}

		/* icon */
		final String retailerIcon = mCursor.getString(mCursor.getColumnIndex("retailerLogo"));

		// The logo is shown only when the row has a non-empty logo URL and the screen is not small
		// in portrait; otherwise the logo and its divider are hidden.
		if (retailerIcon != null && !retailerIcon.isEmpty()
                && !isSmallAndPortrait()) {
			mImageDownloader.download(retailerIcon, viewHolder.alertIcon, mCacheDir);
			if (viewHolder.alertIconSeparator != null) {
                viewHolder.alertIconSeparator.setVisibility(View.VISIBLE);
                viewHolder.alertIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.alertIcon.setVisibility(View.VISIBLE);
		} else {
            if (viewHolder.alertIconSeparator != null) {
                viewHolder.alertIconSeparator.setVisibility(View.GONE);
            }
			viewHolder.alertIcon.setVisibility(View.GONE);
            viewHolder.alertName.setVisibility(View.VISIBLE);
		}

        /* name */
		if (viewHolder.alertName != null) {
			viewHolder.alertName.setText(mCursor.getString(mCursor.getColumnIndex("subject")));
		}

		/* change selected item */
		if (isSelected) {
			if (viewHolder.alertName != null) {
				viewHolder.alertName.setTextColor(mActivity.getResources().getColor(R.color.white));
			}
			Drawable drawable = context.getResources().getDrawable(R.drawable.card_item_dark_blue_background);
			int sdk = android.os.Build.VERSION.SDK_INT;
			if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}

            viewHolder.offersSelectIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            viewHolder.offersSeparator.setBackgroundColor(context.getResources().getColor(R.color.selected_ticker_list_item_separator));
            /* set logo separator color, if present */
            if (viewHolder.alertIconSeparator != null) {
                viewHolder.alertIconSeparator.setBackgroundColor(context.getResources().getColor(R.color.selected_ticker_list_item_separator));
            }
		} else {
			if (viewHolder.alertName != null) {
				viewHolder.alertName.setTextColor(context.getResources().getColor(R.color.galrobex_regular_blue));
			}
			Drawable viewBgDrawable = context.getResources().getDrawable(R.drawable.card_item_background);
            Drawable separatorBgDrawable = context.getResources().getDrawable(R.drawable.card_item_background);
			int sdk = android.os.Build.VERSION.SDK_INT;
			if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(viewBgDrawable);
                viewHolder.offersSeparator.setBackground(separatorBgDrawable);
                /* set logo separator background, if present */
                if (viewHolder.alertIconSeparator != null) {
                    viewHolder.alertIconSeparator.setBackground(separatorBgDrawable);
                }
			} else {
				view.setBackgroundDrawable(viewBgDrawable);
                viewHolder.offersSeparator.setBackgroundDrawable(separatorBgDrawable);
                /* set logo separator background, if present */
                if (viewHolder.alertIconSeparator != null) {
                    viewHolder.alertIconSeparator.setBackgroundDrawable(separatorBgDrawable);
                }
			}

            viewHolder.offersSelectIcon.setColorFilter(context.getResources().getColor(R.color.galrobex_regular_blue), PorterDuff.Mode.SRC_ATOP);

		}

		/* location */
		viewHolder.alertLocation.setText(mCursor.getString(mCursor.getColumnIndex("locality")));

		
		/* counts */
		final String offersTotal = cursor.getString(cursor.getColumnIndex("ticker_count"));

		if (viewHolder.offersTotalNumber != null && offersTotal != null) {
			viewHolder.offersTotalNumber.setText(offersTotal);
		}
		
		final String readStatus = mCursor.getString(mCursor.getColumnIndex("status"));
        boolean isAlertEmpty = readStatus == null;

		// Reset to visible on every bind, because the empty case below hides it and views are
		// recycled.
		viewHolder.offersReadNumber.setVisibility(View.VISIBLE);

        // A null status marks an alert with no offers: the total is forced to "0" and the read
        // line is hidden.
        if (isAlertEmpty) {
            viewHolder.offersTotalNumber.setText("0");
            viewHolder.offersReadNumber.setVisibility(View.INVISIBLE);
        } else {
            setReadOffersText(context, cursorCurrentPosition, viewHolder.offersReadNumber);

            /* set read offers text color */
            if (isSelected) {
                viewHolder.offersReadNumber.setTextColor(Color.WHITE);
            } else {
                viewHolder.offersReadNumber.setTextColor(context.getResources().getColor(R.color.galrobex_regular_blue));
            }
        }
	}

	class ViewHolder {
		ImageView alertIcon;
        View alertIconSeparator;
		TextView alertName;
		TextView alertLocation;
		View offersSeparator;
		ImageView offersSelectIcon;
		TextView offersTotalNumber;
		TextView offersReadNumber;
	}

	/**
	 * Counts the items whose status is UNREAD in the entry at position. For example, 3 items with
	 * 2 UNREAD show alert_some_read_msg with "2", and none unread shows alert_all_read_msg.
	 * Positions beyond mList leave the text view unchanged.
	 */
	private void setReadOffersText(Context context, int position, TextView readOffersTextView) {
		if (mList.size() > position) {
			TickerDetailsItems tickerDetailsItems = mList.get(position);
			int count = tickerDetailsItems.getBrochureCount();
			int offersReadCount = 0;
			for (int j = 0; j < count; j++) {
				String status = tickerDetailsItems.getTicketDetailsItem(j).getStatus();
				if (status.equals("UNREAD")) {
					++offersReadCount;
				}
			}

            if (offersReadCount > 0) {
                readOffersTextView.setText(context.getResources().getString(R.string.alert_some_read_msg, Integer.toString(offersReadCount)));
            } else {
                readOffersTextView.setText(context.getResources().getString(R.string.alert_all_read_msg));
            }
		}

	}

	/**
	 * Drops only the parsed entry; the cursor keeps its row until the next changeCursor rebuilds
	 * mList.
	 */
	public void removeAlertAt(int position) {
		if (mList.size() > position) {
			mList.remove(position);
		}
	}

	/**
	 * Compares names case-insensitively by upper-casing both with the default locale, and returns
	 * at the first match.
	 */
	public boolean hasAlert(String alertName) {
		for (TickerDetailsItems alert : mList) {
			String name = alert.getName().toUpperCase(Locale.getDefault());
			if (name.equals(alertName.toUpperCase(Locale.getDefault())) ) {
				return true;
			}
		}
		return false;
	}
}
