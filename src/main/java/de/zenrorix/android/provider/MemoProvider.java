/*
 * Stores memos (notes tied to a brochure page, a retailer and a validity window) in one SQLite
 * table and serves them through content URIs shaped memos/<kind>/<value>. A static UriMatcher
 * turns each URI shape into a code: query builds a per-code WHERE clause through
 * createQueryBuilder, then adds a country filter and a default order, while delete and update
 * branch on the same codes. Insert and update by id also schedule a MemoService alarm for the
 * memo's fire date through createNotification and show a toast. All provider instances share one
 * DatabaseHelper singleton, whose onUpgrade keeps rows only when migrating from version 4.
 */
package de.zenrorix.android.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.MemoHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.service.MemoService;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.ImageCacheManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MemoProvider extends ContentProvider {

	/**
	 * A helper class to manage database creation and version management.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = "MemoDatabaseHelper";

		private static DatabaseHelper instance;

		/**
		 * Returns one helper for the whole process. It is synchronized so that two threads cannot
		 * both see null and open two helpers on the same file. The context passed on the first
		 * call is the one kept.
		 */
		public static synchronized DatabaseHelper getHelper(Context context) {
			if (instance == null) {
				instance = new DatabaseHelper(context);
			}

			return instance;
		}

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createMemosTableSql = "CREATE TABLE " + MEMO_TABLE_NAME
					+ " (" + Memo.ID + " INTEGER PRIMARY KEY,"
					+ Memo.BROCHURE_ID + " INTEGER," + Memo.PAGE_NR
					+ " INTEGER," + Memo.RETAILER_ID + " INTEGER,"
					+ Memo.RETAILER_NAME + " VARCHAR(255)," + Memo.VALID_FROM
					+ " DATE," + Memo.VALID_UNTIL + " DATE," + Memo.NOTE
					+ " VARCHAR(255)," + Memo.PREVIEW_IMAGE_URL
					+ " VARCHAR(255)," + Memo.LOCATION + " VARCHAR(255),"
					+ Memo.LATITUDE + " REAL," + Memo.LONGITUDE + " REAL,"
					+ Memo.CREATED_AT + " DATE," + Memo.FIRE_DATE + " DATE,"
					+ Memo.COUNTRY + " VARCHAR(2) );";
			db.execSQL(createMemosTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			int newDBVersion = oldVersion; 
			if (newDBVersion == DATABASE_NO_COUNTRY_VERSION) {
				if (!hasCountryRow(db)) {
				String addCountryColumnSql = "ALTER TABLE memos ADD COLUMN country VARCHAR(2)";
				db.execSQL(addCountryColumnSql);
				}
				
				String setCountryDe = "UPDATE memos SET country = 'es';";
				db.execSQL(setCountryDe);
				
				newDBVersion = DATABASE_COUNTRY_VERSION;
			}
			
			if (newDBVersion != DATABASE_COUNTRY_VERSION) {
				db.execSQL("DROP TABLE IF EXISTS " + MEMO_TABLE_NAME);
				onCreate(db);
			}

		}
	}

	public static final String MC_DONALDS_ID = "209835372";
	private static final String MEMO_TABLE_NAME = "memos";
	/**
	 * Match codes returned by sUriMatcher. Each code selects a branch in delete, update and
	 * createQueryBuilder, so the values must stay distinct.
	 */
	private static final int ALL_MEMOS = 0;
	private static final int MEMO_FOR_BROCHURE = 1;
	private static final int MEMO_FOR_BROCHURE_PAGE = 2;
	private static final int MEMO_VALID_UNTIL = 3;
	private static final int MEMO_FOR_ID = 4;
	private static final int MEMO_FIRE_DATE = 5;
	
	private static final int MEMO_OLDER_DAYS = 6;
	private static final int MEMO_ID_IN = 7;

	private static final int MEMO_NEWER_DAYS = 8;
	

	/**
	 * Passed to SQLiteOpenHelper. Raising it triggers onUpgrade, which migrates only from
	 * DATABASE_NO_COUNTRY_VERSION and otherwise drops the table.
	 */
	public static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "memoDatabase";
	private static final int DATABASE_NO_COUNTRY_VERSION = 4;
	
	private static final int DATABASE_COUNTRY_VERSION = 5;
	
	// Path prefix and modifications
	public static final String PATH_MEMOS = "memos";
	public static final String PATH_MEMO_IMAGE_URL = "?id=";
	public static final String PATH_MEMOS_BROCHURES = "brochures";
	public static final String PATH_MEMOS_VALID_UNTIL = "validUntil";
	public static final String PATH_FIRE_DATE = "fireDate";
	public static final String PATH_MEMOS_ID = "id";
	public static final String PATH_MEMOS_OLDER_DAYS = "deleteOlderDate";
	
	public static final String PATH_MEMOS_NEWER_DAYS = "newerDays";
	public static final String PATH_MEMOS_ID_IN = "idsIn";
	
	public static final String OUT_OF_DATE = "outOfDate";

	public static final String IMAGE = "image";


	private static final String CONTENT_AUTHORITY = "de.zenrorix.android.provider.MemoProvider";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
			.appendPath(PATH_MEMOS).build();
	
	public static boolean mInit = false;

	public static Uri buildBlockUri(String memoId) {
		return CONTENT_URI.buildUpon().appendPath(memoId).build();
	}

	private static UriMatcher sUriMatcher = buildUriMatcher(CONTENT_AUTHORITY);


	/**
	 * Registers one pattern per URI shape under the given authority. '#' matches a single numeric
	 * segment and '*' matches any single segment: memos/brochures/12/3 gives
	 * MEMO_FOR_BROCHURE_PAGE, and memos/idsIn/3,7,9 gives MEMO_ID_IN. A path that matches no
	 * pattern yields NO_MATCH, which every switch treats as its default case.
	 */
	public static UriMatcher buildUriMatcher(String contentAuthority) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(contentAuthority, PATH_MEMOS, ALL_MEMOS);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/" + PATH_MEMOS_ID
				+ "/#", MEMO_FOR_ID);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/"
				+ PATH_MEMOS_BROCHURES + "/#", MEMO_FOR_BROCHURE);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/"
				+ PATH_MEMOS_BROCHURES + "/#/#", MEMO_FOR_BROCHURE_PAGE);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/"
				+ PATH_MEMOS_VALID_UNTIL + "/*", MEMO_VALID_UNTIL);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/" + PATH_FIRE_DATE
				+ "/*", MEMO_FIRE_DATE);
		
		matcher.addURI(contentAuthority, PATH_MEMOS + "/" + PATH_MEMOS_OLDER_DAYS
				+ "/*", MEMO_OLDER_DAYS);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/" + PATH_MEMOS_NEWER_DAYS
				+ "/*", MEMO_NEWER_DAYS);
		matcher.addURI(contentAuthority, PATH_MEMOS + "/" + PATH_MEMOS_ID_IN
				+ "/*", MEMO_ID_IN);
		


		return matcher;
	}

	private DatabaseHelper dbHelper;

	private static final String TAG = MemoProvider.class.getSimpleName();

	/**
	 * Column names of the memos table, shared by the CREATE statement, the projection map and
	 * callers that build ContentValues.
	 */
	public interface Memo {
		String ID = "_id";
		String BROCHURE_ID = "brochureID";
		String RETAILER_ID = "retailerID";
		String RETAILER_NAME = "retailerName";
		String PAGE_NR = "pageNr";
		String VALID_FROM = "validFrom";
		String VALID_UNTIL = "validUntil";
		String NOTE = "note";
		String PREVIEW_IMAGE_URL = "previewImageUrl";
		String LOCATION = "location"; // optional (default is null)
		String LATITUDE = "latitude"; // optional (default is null)
		String LONGITUDE = "longitude"; // optional (default is null)
		String CREATED_AT = "createdAt"; // sort order
		String FIRE_DATE = "fireDate"; // fire date for notification
		String COUNTRY = "country";
	}

	/**
	 * A map of memo columns to select from the database.
	 */
	public static HashMap<String, String> memoProjectionMap;

	static {
		// Every column maps to itself except OUT_OF_DATE, which is computed per row. Country has
		// no entry.
		memoProjectionMap = new HashMap<String, String>();
		memoProjectionMap.put(Memo.ID, Memo.ID);
		memoProjectionMap.put(Memo.BROCHURE_ID, Memo.BROCHURE_ID);
		memoProjectionMap.put(Memo.PAGE_NR, Memo.PAGE_NR);
		memoProjectionMap.put(Memo.RETAILER_ID, Memo.RETAILER_ID);
		memoProjectionMap.put(Memo.RETAILER_NAME, Memo.RETAILER_NAME);
		memoProjectionMap.put(Memo.VALID_FROM, Memo.VALID_FROM);
		memoProjectionMap.put(Memo.VALID_UNTIL, Memo.VALID_UNTIL);
		memoProjectionMap.put(Memo.NOTE, Memo.NOTE);
		memoProjectionMap.put(Memo.PREVIEW_IMAGE_URL, Memo.PREVIEW_IMAGE_URL);
		memoProjectionMap.put(Memo.LOCATION, Memo.LOCATION);
		memoProjectionMap.put(Memo.LATITUDE, Memo.LATITUDE);
		memoProjectionMap.put(Memo.LONGITUDE, Memo.LONGITUDE);
		memoProjectionMap.put(Memo.CREATED_AT, Memo.CREATED_AT);
		memoProjectionMap.put(Memo.FIRE_DATE, Memo.FIRE_DATE);

		// Yields '1' when the memo's validUntil date lies before today and '0' otherwise. Because
		// the value is text, an ascending sort puts current memos first.
		memoProjectionMap.put(OUT_OF_DATE, "CASE WHEN DATE(" + Memo.VALID_UNTIL
				+ ") < DATE('now') THEN '1' ELSE '0' END  as " + OUT_OF_DATE);
	}

	/**
	 * Detects whether the country column exists by selecting it. SQLite rejects an unknown column
	 * with SQLiteException, which maps to false, and a null database also gives false.
	 */
	private static boolean hasCountryRow(SQLiteDatabase db) {
		String columnCheckSql = "SELECT EXISTS(SELECT " + Memo.COUNTRY  + " FROM " + MEMO_TABLE_NAME + ");";
		try {
			if (db != null) {
					 db.rawQuery(columnCheckSql, null).close();
		         
					return true;
			}
		} catch (SQLiteException e) {
			return false;
		}
 		return false;
	}
	
	@Override
	public boolean onCreate() {
		// Takes the shared helper. The database file is opened only on the first
		// getReadableDatabase or getWritableDatabase call.
		this.dbHelper = DatabaseHelper.getHelper(this.getContext());
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		int match = sUriMatcher.match(uri);

		int rowsDeleted = 0;
		String memoId;

		switch (match) {

		// Uses the caller's selection as given, so a null selection removes every memo.
		case ALL_MEMOS:
			getContext().getContentResolver().notifyChange(uri, null);
			rowsDeleted = db.delete(MEMO_TABLE_NAME, selection, selectionArgs);
			break;
		case MEMO_FOR_BROCHURE:
			break;
		case MEMO_FOR_BROCHURE_PAGE:
			break;
		case MEMO_FOR_ID:
			// The segments are [memos, id, <n>], so index 2 is the memo id.
			memoId = uri.getPathSegments().get(2);
			getContext().getContentResolver().notifyChange(uri, null);
			rowsDeleted = db.delete(MEMO_TABLE_NAME, Memo.ID + "=?",
					new String[] { memoId });
			break;
		case MEMO_VALID_UNTIL:
			break;
		case MEMO_FIRE_DATE:
			break;
		case MEMO_OLDER_DAYS:
			String olderDays = uri.getPathSegments().get(2);
			String olderLastDate = " DATE(" + Memo.VALID_UNTIL
					+ ") < DATE('now', ?)";
			// With olderDays "30" the argument becomes "-30 days", which removes rows whose
			// validUntil date is earlier than 30 days before today.
			String[] olderArgs = new String[] { "-" + olderDays + " days" };
			getContext().getContentResolver().notifyChange(uri, null);
			
			// Reads the matching rows with the same clause and arguments as the delete, so their
			// cached preview images can be located once the rows are gone.
			Cursor memosTemp = db.query(MEMO_TABLE_NAME, null, olderLastDate, olderArgs, null, null, null);
			// fill the cursor before the rows are deleted
			memosTemp.getCount();
			rowsDeleted = db.delete(MEMO_TABLE_NAME, olderLastDate, olderArgs);
			
			// remove the cached preview images of the deleted memos
			while(memosTemp.moveToNext()) {
				int id = memosTemp.getInt(memosTemp.getColumnIndex(MemoProvider.Memo.ID));
				String memoImageUrl = memosTemp.getString(memosTemp.getColumnIndex(MemoProvider.Memo.PREVIEW_IMAGE_URL));
				memoImageUrl = MemoHelper.getMemoUrl(id, memoImageUrl);
				ImageCacheManager.deleteFile(ImageCacheManager.getCacheDir(getContext(), "memo"), memoImageUrl);
			}
			memosTemp.close();
			
			break;
		case MEMO_ID_IN:
			// Builds one placeholder per id so that each id is bound as its own argument: "3,7,9"
			// gives "_id IN (?,?,?)" with args {"3","7","9"}.
			StringBuilder sb = new StringBuilder();
			String ids = uri.getPathSegments().get(2);
			String[] idsArr = ids.split(",");

			int idsArrLength = idsArr.length;
			for (int i = 0; i < idsArrLength; i++) {
				sb.append("?");
				if (i < idsArrLength - 1) sb.append(",");
			}

			String olderIdLastDate = Memo.ID + " IN (" + sb + ")";

			getContext().getContentResolver().notifyChange(uri, null);
			rowsDeleted = db.delete(MEMO_TABLE_NAME, olderIdLastDate, idsArr);

			break;
		default:
			break;
		}

		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (getUriMatcher().match(uri) != ALL_MEMOS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(MEMO_TABLE_NAME, Memo.BROCHURE_ID, values);
		Uri uriResult = null;
		// On success it returns memos/id/<rowId> under an authority built from the package name,
		// notifies observers of that URI, and schedules the fire-date alarm as a new memo. A rowId
		// of -1 throws SQLException, and any other non-positive value returns null.
		if (rowId > 0) {

			Uri baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
					+ getContext().getPackageName() + ".provider.MemoProvider/"
					+ PATH_MEMOS);
			uriResult = ContentUris.withAppendedId(
					baseUri.buildUpon().appendPath(PATH_MEMOS_ID).build(),
					rowId);

			// The raw FIRE_DATE string becomes the last path segment, and MemoService receives the
			// whole URI as its intent data.
			Uri fireDateUri = baseUri
					.buildUpon()
					.appendPath(PATH_FIRE_DATE)
					.appendPath(values.getAsString(Memo.FIRE_DATE))
					.build();

			getContext().getContentResolver().notifyChange(uriResult, null);
			createNotification(fireDateUri, values, false);
		}

		else if (rowId == -1) throw new SQLException("Failed to insert row into "
				+ uri);
		return uriResult;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = createQueryBuilder(uri);

		qb.setTables(MEMO_TABLE_NAME);
		qb.setProjectionMap(memoProjectionMap);
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String groupBy = null;
        int match = this.getUriMatcher().match(uri); 
        if (match == MEMO_FIRE_DATE) groupBy = Memo.RETAILER_NAME;
        
        String country = CountryManager.getCountryPath(getContext());
        if (country != null) {
        	selection = Memo.COUNTRY + " = '" + CountryManager.getCountryPath(getContext()) + "'"
        			+ (selection != null && selection.length() > 0 ? " AND (" + selection + ")" : "");
        }
        
        // The default order puts memos that are not expired (OUT_OF_DATE '0') before expired ones,
        // with the newest createdAt first within each group.
        String orderBy = sortOrder != null ? sortOrder : OUT_OF_DATE + ", " + Memo.CREATED_AT	+ " DESC";
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
				null, orderBy);
		
		// Registers the cursor on the requested URI so that notifyChange calls on it from insert,
		// update and delete reach its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Build query for query method. based on uri.
	 * 
	 * @param uri
	 * 
	 * @return memo query builder
	 */
	private SQLiteQueryBuilder createQueryBuilder(Uri uri) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		int match = this.getUriMatcher().match(uri);

		switch (match) {
		case MEMO_FOR_BROCHURE:
			String brochureId = uri.getPathSegments().get(2);
			qb.appendWhere(Memo.BROCHURE_ID + " = " + brochureId);
			break;
		case MEMO_FOR_BROCHURE_PAGE:
			brochureId = uri.getPathSegments().get(2);
			String pageNr = uri.getPathSegments().get(3);
			qb.appendWhere(Memo.BROCHURE_ID + " = " + brochureId);
			qb.appendWhere(" AND " + Memo.PAGE_NR + " = " + pageNr);
			break;
		case MEMO_FOR_ID:
			String memoId = uri.getPathSegments().get(2);
			qb.appendWhere(Memo.ID + " = " + memoId);
			break;
		case MEMO_VALID_UNTIL:
			// With atom "3" the clause reads DATE(validUntil) > DATE('now','3 days'), which keeps
			// memos still valid more than three days from today. The value is escaped into a
			// quoted string literal.
			String atom = uri.getPathSegments().get(2);
			qb.appendWhere("DATE(" + Memo.VALID_UNTIL + ") > DATE('now',");
			qb.appendWhereEscapeString(atom + " days");
			qb.appendWhere(")");
			break;
		case MEMO_FIRE_DATE:
			String date = uri.getPathSegments().get(2);
			// Compares fireDate as text, so the segment must match the stored string exactly.
			qb.appendWhere(Memo.FIRE_DATE + " == ");
			qb.appendWhereEscapeString(date);
			break;
		// With olderDays "30" it keeps memos whose validUntil date is before 30 days ago, the same
		// rows the matching delete branch removes.
		case MEMO_OLDER_DAYS:
			String olderDays = uri.getPathSegments().get(2);
			getContext().getContentResolver().notifyChange(uri, null);
			qb.appendWhere(" DATE( " + Memo.VALID_UNTIL + " ) < DATE('now',");
			qb.appendWhereEscapeString("-" + olderDays + " days");
			qb.appendWhere(")");
			break;
		// With newerDays "7" it keeps memos whose validUntil date is on or after 7 days ago, the
		// complement of the older-days clause for the same number.
		case MEMO_NEWER_DAYS:
			String newerDays = uri.getPathSegments().get(2);
			getContext().getContentResolver().notifyChange(uri, null);
			qb.appendWhere(" DATE( " + Memo.VALID_UNTIL + " ) >= DATE('now',");
			qb.appendWhereEscapeString("-" + newerDays + " days");
			qb.appendWhere(")");
			break;
		default:
			break;
		}
		return qb;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int mUpdateType = getUriMatcher().match(uri);

		Uri fireDateUri;
		Uri baseUri;

		switch (mUpdateType) {
		case MEMO_FOR_ID:
			String id = uri.getPathSegments().get(2);
			selection = Memo.ID + "=?";
			selectionArgs = new String[] { id };

			baseUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
					+ getContext().getPackageName() + ".provider.MemoProvider/"
					+ PATH_MEMOS);
			fireDateUri = baseUri
					.buildUpon()
					.appendPath(PATH_FIRE_DATE)
					.appendPath(values.getAsString(Memo.FIRE_DATE))
					.build();

			createNotification(fireDateUri, values, true);
			break;
		default:
			break;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int updatedRows = db.update(MEMO_TABLE_NAME, values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return updatedRows;
	}

	/**
	 * Schedules the memo alarm when the fire date still lies ahead and shows
	 * a confirmation toast.
	 */
	private void createNotification(Uri fireDateUri, ContentValues values, boolean exists) {
		// The exists flag chooses between the "saved" and the "changed" toast. Without a fire
		// date, only that toast is shown and no alarm is set.
		String fireDateString = values.getAsString(Memo.FIRE_DATE);
		if (fireDateString == null || fireDateString.length() == 0) {
			if (!exists) {
				Helper.toast(getContext(),
						getContext().getString(R.string.memo_success));
			} else {
				Helper.toast(
						getContext(),
						getContext().getString(R.string.memo_changed_success));
			}
			return;
		}

		Calendar currentDate = Calendar.getInstance();
		Calendar threeDaysBefore = Calendar.getInstance();

		// If parsing fails, threeDaysBefore still holds the current time. The comparison below
		// then finds nothing ahead, so no alarm is set and the expiry message is shown.
		try {
			Date fireDate = Helper.getNewDateFormat(3).parse(fireDateString);
			
			threeDaysBefore.setTimeInMillis(fireDate.getTime());

		} catch (ParseException e1) {
			Calendar.getInstance().getTime();

			e1.printStackTrace();
		}

		AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(
				Context.ALARM_SERVICE);
		Intent memoServiceIntent = new Intent(getContext(), MemoService.class);
		memoServiceIntent.setData(fireDateUri);
		
		
		// Both the request code and the flags are 0, so memos that share the same fire-date URI
		// share one PendingIntent. A later set call for the same PendingIntent replaces the
		// earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0,
				memoServiceIntent, 0);
		int yearCurrentDate = currentDate.get(Calendar.YEAR);
		int dayOfYearCurrentDate = currentDate.get(Calendar.DAY_OF_YEAR);
		int hourOfDayCurrentDate = currentDate.get(Calendar.HOUR_OF_DAY);
		
		int yearThreeDaysBDate = threeDaysBefore.get(Calendar.YEAR); 
		int dayOfYearThreeDaysBDate = threeDaysBefore.get(Calendar.DAY_OF_YEAR); 
		int hourOfDayThreeDaysBDate = threeDaysBefore.get(Calendar.HOUR_OF_DAY);
		
		// Compares the parsed fire date to now by year, then day of year, then hour, ignoring
		// minutes. Example: at day 120, hour 8, a fire date of day 120, hour 9 sets the alarm, but
		// a fire date of day 120, hour 8 does not.
		if (yearThreeDaysBDate > yearCurrentDate ||
			(yearThreeDaysBDate == yearCurrentDate
				&& dayOfYearThreeDaysBDate > dayOfYearCurrentDate) ||
			(yearThreeDaysBDate == yearCurrentDate
				&& dayOfYearThreeDaysBDate == dayOfYearCurrentDate
				&& hourOfDayThreeDaysBDate > hourOfDayCurrentDate)) {
			// RTC_WAKEUP fires at the wall-clock time given in milliseconds and wakes the device.
			alarmMgr.set(AlarmManager.RTC_WAKEUP,
					threeDaysBefore.getTimeInMillis(), pendingIntent);
			
			if (!exists) {
				Helper.toast(getContext(),
						getContext().getString(R.string.memo_success));
			} else {
				Helper.toast(
						getContext(),
						getContext().getString(R.string.memo_changed_success));
			}
		} else {
			// The fire time is not ahead, so the memo is saved without an alarm and the message
			// names its retailer.
			String message = getContext().getString(R.string.memo_success)
					+ "\n"
					+ getContext().getString(
							R.string.memo_notification_expires_already,
							values.getAsString(Memo.RETAILER_NAME));
			Helper.toast(getContext(), message);
		}
		
	}

	/**
	 * Used by insert, query, update and createQueryBuilder. setUriMatcher replaces the static
	 * instance for the whole process, and delete reads that same field.
	 */
	public static UriMatcher getUriMatcher() {
		return sUriMatcher;
	}

	public static void setUriMatcher(UriMatcher uriMatcher) {
		MemoProvider.sUriMatcher = uriMatcher;
	}

}
