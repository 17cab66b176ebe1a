/*
 * Exposes a memos table through a content provider: URIs under the memos path are matched to a
 * case, createQueryBuilder turns that case into a WHERE fragment, and query, insert, update and
 * delete run against one shared SQLite helper and notify content observers. Queries without a
 * selection are limited to the current country path when one is set, and rows carry a computed
 * outOfDate flag, with current memos first and the newest first. Inserting, and updating by id,
 * may schedule an alarm that starts MemoService at the memo's fire date, and show a toast with the
 * outcome. Deleting memos older than a number of days also removes their cached preview images.
 */
package es.galrobex.android.data.persistence.db.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.MemoHelper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.data.service.MemoService;
import es.galrobex.android.presentation.utils.ImageCacheManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MemoProvider extends ContentProvider {

	private static final String TAG = MemoProvider.class.getSimpleName();

	private static final String CONTENT_AUTHORITY = "es.galrobex.android.data.persistence.db.provider.MemoProvider";
	private static final String MEMO_TABLE_NAME = "memos";
	private static final String DATABASE_NAME = "memoDatabase";

	/**
	 * onUpgrade keeps rows only when upgrading from DATABASE_NO_COUNTRY_VERSION; any other older
	 * version drops the table.
	 */
	public final static int DATABASE_VERSION = 5;
	private final static int DATABASE_NO_COUNTRY_VERSION = 4;
	private final static int DATABASE_COUNTRY_VERSION = 5;

	public static final String PATH_MEMOS = "memos",
			PATH_MEMOS_ID = "id",
			PATH_MEMOS_ID_IN = "idsIn",
			PATH_MEMOS_NEWER_DAYS = "newerDays",
			PATH_MEMOS_BROCHURES = "brochures",
			PATH_MEMOS_VALID_UNTIL = "validUntil",
			PATH_FIRE_DATE = "fireDate",
			PATH_MEMOS_OLDER_DAYS = "deleteOlderDate",
			PATH_MEMO_IMAGE_URL = "?id=",
			IMAGE = "image";

	public static final String OUT_OF_DATE = "outOfDate";

	public static final Uri BASE_CONTENT_URI = Uri
			.parse("content://" + CONTENT_AUTHORITY);
	private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
			.appendPath(PATH_MEMOS).build();
	/**
	 * A URI matching none of these gets UriMatcher.NO_MATCH, which no switch here handles: query
	 * then adds no filter of its own, delete removes nothing, update uses the caller's selection,
	 * and insert rejects it.
	 */
	private static final int ALL_MEMOS = 0,
								MEMO_FOR_BROCHURE = 1, 
								MEMO_FOR_BROCHURE_PAGE = 2,
								MEMO_VALID_UNTIL = 3, 
								MEMO_FOR_ID = 4, 
								MEMO_FIRE_DATE = 5,
								MEMO_OLDER_DAYS = 6,
								MEMO_ID_IN = 7,
								MEMO_NEWER_DAYS = 8;

	private static UriMatcher sUriMatcher = buildUriMatcher(CONTENT_AUTHORITY);

	/**
	 * Registers the memo URI patterns under the given authority, where # accepts a number and *
	 * any text within one segment. For memos/brochures/12/3 the match is MEMO_FOR_BROCHURE_PAGE
	 * and getPathSegments() gives [memos, brochures, 12, 3], which is why the handlers read their
	 * first value at index 2.
	 */
	public static UriMatcher buildUriMatcher(String content) {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(content, PATH_MEMOS, ALL_MEMOS);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_ID + "/#", MEMO_FOR_ID);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_BROCHURES + "/#", MEMO_FOR_BROCHURE);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_BROCHURES +"/#/#", MEMO_FOR_BROCHURE_PAGE);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_VALID_UNTIL + "/*", MEMO_VALID_UNTIL);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_FIRE_DATE + "/*", MEMO_FIRE_DATE);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_OLDER_DAYS + "/*", MEMO_OLDER_DAYS);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_NEWER_DAYS + "/*", MEMO_NEWER_DAYS);
		matcher.addURI(content, PATH_MEMOS + "/" + PATH_MEMOS_ID_IN + "/*", MEMO_ID_IN);
		
		return matcher;
	}

	/**
	 * Maps each column a query may return to its SQL; every entry maps to itself except outOfDate,
	 * which SQLite computes per row, and with a null projection SQLiteQueryBuilder selects all of
	 * them.
	 */
	public static HashMap<String, String> memoProjectionMap = new HashMap<String, String>();

	static {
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
		memoProjectionMap.put(Memo.COUNTRY, Memo.COUNTRY);
		// Gives '1' when validUntil is before today and '0' otherwise, including a NULL
		// validUntil, whose comparison is not true; '0' sorts first, so current memos lead in
		// query's ORDER BY.
		memoProjectionMap.put(OUT_OF_DATE, "CASE WHEN DATE(" + Memo.VALID_UNTIL + ") < DATE('now') THEN '1' ELSE '0' END " + " as " + OUT_OF_DATE);
	}

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Must be set before any other method runs, since query, insert, update and delete all use
		// dbHelper.
		dbHelper = DatabaseHelper.getHelper(getContext());

		return false;
	}

	public static UriMatcher getUriMatcher() {
		return sUriMatcher;
	}

	/**
	 * Builds the WHERE part implied by the URI's match case; ALL_MEMOS and unmatched URIs get
	 * none. Values from # segments are inserted as they stand, text values are quoted with
	 * sqlEscapeString, and the IN list gets only placeholders, whose ids query binds.
	 */
	private SQLiteQueryBuilder createQueryBuilder(Uri uri) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String brochureID;
		String pageNr;
		String days;
		switch (MemoProvider.getUriMatcher().match(uri)) {
		case MEMO_ID_IN:
			// For memos/idsIn/3,7,9 this splits into three ids and appends _id IN (?,?,?).
			String[] idsIn = uri.getPathSegments().get(2).split(",");
			queryBuilder.appendWhere(Memo.ID + " IN (");
			for (int i = 0; i < idsIn.length; i++) {
				queryBuilder.appendWhere(i > 0 ? ",?" : "?");
			}
			queryBuilder.appendWhere(")");
			break;
		case MEMO_FOR_BROCHURE:
			// for /memos/brochures/#
			brochureID = uri.getPathSegments().get(2);
			queryBuilder.appendWhere(Memo.BROCHURE_ID + " = " + brochureID);
			break;
		case MEMO_FOR_BROCHURE_PAGE:
			// for /memos/brochures/#/#
			brochureID = uri.getPathSegments().get(2);
			pageNr = uri.getPathSegments().get(3);
			queryBuilder.appendWhere(Memo.BROCHURE_ID + " = " + brochureID);
			queryBuilder.appendWhere(" AND " + Memo.PAGE_NR + " = " + pageNr);
			break;
		case MEMO_VALID_UNTIL:
			// for /memos/validUntil/*
			days = uri.getPathSegments().get(2);
			// For 7 this reads DATE(validUntil) > DATE('now','7 days'), memos still valid a week
			// from today; a value such as -2 looks back instead.
			queryBuilder.appendWhere("DATE(" + Memo.VALID_UNTIL + ") > DATE('now',"
					+ DatabaseUtils.sqlEscapeString(days + " days") + ")");
			break;
		case MEMO_FOR_ID:
			// for :memos/id/#
			String memoID = uri.getPathSegments().get(2);
			queryBuilder.appendWhere(Memo.ID + " = " + memoID);
			break;
		case MEMO_FIRE_DATE:
			String dateFormatted = uri.getPathSegments().get(2);
			// Compares the stored fireDate text exactly, so the segment must carry the date as
			// stored, as insert and update build it from the FIRE_DATE value.
			queryBuilder.appendWhere(Memo.FIRE_DATE + " == " + DatabaseUtils.sqlEscapeString(dateFormatted));
			break;
		case MEMO_OLDER_DAYS:
			String olderThan = uri.getPathSegments().get(2);
			// For 30 this reads DATE(validUntil) < DATE('now','-30 days'), memos that ran out more
			// than 30 days ago; MEMO_NEWER_DAYS below selects the other dated rows with >= and the
			// same offset.
			queryBuilder.appendWhere("DATE( " + Memo.VALID_UNTIL + " ) < DATE('now',"
					+ DatabaseUtils.sqlEscapeString("-" + olderThan + " days") + ")");
			break;
		case MEMO_NEWER_DAYS:
			String newestThan = uri.getPathSegments().get(2);
			queryBuilder.appendWhere("DATE( " + Memo.VALID_UNTIL + " ) >= DATE('now',"
					+ DatabaseUtils.sqlEscapeString("-" + newestThan + " days") + ")");
			break;
		}
		return queryBuilder;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {

		// Only the bare memos URI is accepted; any other, memos/id/5 included, throws.
		if (!(sUriMatcher.match(uri) == ALL_MEMOS)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// copy content values
		ContentValues values;
		if (contentValues != null) {
			values = new ContentValues(contentValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Passing BROCHURE_ID as the null-column hack lets an empty ContentValues still insert a
		// row, with brochureID set to NULL.
		long rowId = db.insert(MEMO_TABLE_NAME, Memo.BROCHURE_ID, values);
		if (rowId > 0) {
			// The authority is rebuilt from the package name with ".debug" removed.
			// "es.galrobex.android.debug" yields the same string as CONTENT_AUTHORITY.
			Uri memosUri = Uri.parse(new StringBuilder("content://")
					.append(getContext().getPackageName().replace(".debug", ""))
					.append(".data.persistence.db.provider.MemoProvider")
					.append("/memos")
					.toString()
			);

			Uri savedMemoUri = ContentUris.withAppendedId(memosUri.buildUpon().appendPath(PATH_MEMOS_ID).build(), rowId);
			// Points at memos/fireDate/<fireDate>, the MEMO_FIRE_DATE case, which becomes the
			// alarm intent's data; values must hold FIRE_DATE, since createNotification reads its
			// length.
			Uri scheduledMemoUri = memosUri.buildUpon().appendPath(PATH_FIRE_DATE).appendPath(values.getAsString(Memo.FIRE_DATE)).build();
			
			getContext().getContentResolver().notifyChange(savedMemoUri, null);
			// Runs only after a row was inserted, so a failed insert schedules no alarm and shows
			// no toast.
			createNotification(scheduledMemoUri, values, false);

			return savedMemoUri;
		} else if (rowId == -1) {
			return null;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	/**
	 * Deletes according to the URI case and returns the number of rows removed; each handled case
	 * notifies observers of the given URI, and other cases delete nothing and return 0.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case ALL_MEMOS:
			// Only this case uses the caller's selection, and a null selection removes every memo;
			// the other cases build their condition from the URI.
			count = db.delete(MEMO_TABLE_NAME, selection, null);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case MEMO_OLDER_DAYS:
			String olderThan = uri.getPathSegments().get(2);
			// Built once and used both to find the memos whose images are removed and to delete
			// them, so both steps select the same rows.
			String deletePastRes = "DATE(" + Memo.VALID_UNTIL + ") < DATE('now',"
					+ DatabaseUtils.sqlEscapeString("-" + olderThan + " days") + ")";
			
			// find images to delete
			// The cursor reads its rows on the first move, so the rows are deleted only after it
			// was read.
			Cursor deleteableMemoCurs = db.query(MEMO_TABLE_NAME, null, deletePastRes, null, null, null, null);
			while(deleteableMemoCurs.moveToNext()) {
				String id = deleteableMemoCurs.getString(deleteableMemoCurs.getColumnIndex(Memo.ID));
				String fileUrl = deleteableMemoCurs.getString(deleteableMemoCurs.getColumnIndex(Memo.PREVIEW_IMAGE_URL));
				// Each memo's cached preview is removed from the "memo" cache directory, the file
				// being located by MemoHelper.getMemoUrl from the id and preview URL.
				ImageCacheManager.deleteFile(ImageCacheManager.getCacheDir(getContext(), "memo"),
						MemoHelper.getMemoUrl(id, fileUrl));
			}
			deleteableMemoCurs.close();
			count = db.delete(MEMO_TABLE_NAME, deletePastRes, null);
			getContext().getContentResolver().notifyChange(uri, null);
			
			break;
		case MEMO_FOR_ID:
			String memoId = uri.getPathSegments().get(2);
			String[] memoIds = {memoId};
			
			count = db.delete(MEMO_TABLE_NAME, "_id=?", memoIds);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case MEMO_ID_IN:
			StringBuilder placeholders = new StringBuilder(); 
			
			String memoIdsString = uri.getPathSegments().get(2);
			String[] memoIdsIn = memoIdsString.split(",");
			int idsLength = memoIdsIn.length;
			// For 4,8,15 this builds ?,?,? and binds the three ids in order; the placeholder count
			// always equals the count of split ids.
			for( int i = 0; i < idsLength; i++ ) {
				placeholders.append("?");
				if( i < (idsLength - 1)) placeholders.append(",");
			}
			String placeholderString = placeholders.toString();
			String memoByIdInWhere = Memo.ID + " IN (" + placeholderString +")";
			
			count = db.delete(MEMO_TABLE_NAME, memoByIdInWhere, memoIdsIn);
			getContext().getContentResolver().notifyChange(uri, null);
			
		default:
			break;
		}
		return count;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * SQLiteQueryBuilder joins the URI's appended condition and whereClause with AND, and the
	 * cursor reflects the state of the table at the time of the query.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = createQueryBuilder(uri);
		qb.setTables(MEMO_TABLE_NAME);
		qb.setProjectionMap(memoProjectionMap);

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// fire date queries are grouped by retailer name
		String groupByRetailerName = sUriMatcher.match(uri) == MEMO_FIRE_DATE ? Memo.RETAILER_NAME : null;
		
		String countryRest = CountryUtil.getCountryPath(getContext());
		
		// The country condition applies only when the caller gives no selection; with a selection,
		// memos of every country can match. For a country path of es the clause becomes country =
		// 'es'.
		String whereClause = ( TextUtils.isEmpty(selection) && (!TextUtils.isEmpty(countryRest)) )
												? (Memo.COUNTRY + " = '" + CountryUtil.getCountryPath(getContext()) + "'")
												: selection;
		
		if (sUriMatcher.match(uri) == MEMO_ID_IN) {
			// The ids bind the IN list's placeholders, which come before the selection's own.
			List<String> args = new ArrayList<String>(Arrays.asList(uri.getPathSegments().get(2).split(",")));
			if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
			selectionArgs = args.toArray(new String[0]);
		}

		// The outOfDate alias used for sorting is in the select list when projection is null or
		// names OUT_OF_DATE.
		Cursor c = qb.query(db, projection, whereClause, selectionArgs,
				groupByRetailerName, null, OUT_OF_DATE + ", " + Memo.CREATED_AT + " DESC");

		// Lets the cursor's observers hear the notifyChange calls made on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	/**
	 * For memos/id/# the caller's selection and arguments are replaced by the id, and the alarm
	 * and toast come from values before the row is written, whatever count the update returns;
	 * values must then hold FIRE_DATE. Other URIs update with the caller's selection as given.
	 */
	public int update(Uri uri,
						ContentValues values, 
						String selection,
						String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		case MEMO_FOR_ID:
			selectionArgs = new String[] {uri.getPathSegments().get(2)};
			selection = "_id=?";
			// Built the same way as in insert, so an updated memo's alarm intent carries the same
			// data as one set at insert for the same fire date.
			Uri memosUri = Uri.parse(new StringBuilder("content://")
					.append(getContext().getPackageName().replace(".debug", ""))
					.append(".data.persistence.db.provider.MemoProvider")
					.append("/memos")
					.toString()
			);
			Uri scheduledMemoUri = memosUri.buildUpon().appendPath(PATH_FIRE_DATE).appendPath(values.getAsString(Memo.FIRE_DATE)).build();
			createNotification(scheduledMemoUri, values, true);
		default:
			break;
		}
				
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(MEMO_TABLE_NAME, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Opens memoDatabase at DATABASE_VERSION through one shared instance, built with the first
	 * Context passed to getHelper.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String TAG = "MemoDatabaseHelper";
		private static DatabaseHelper instance;

		public static synchronized DatabaseHelper getHelper(Context context) {
			if (instance == null)
				instance = new DatabaseHelper(context);
			return instance;
		}

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the full current schema, country included, so a fresh install needs no
			// upgrade step; _id as INTEGER PRIMARY KEY is the rowid that insert returns.
			final String memoCreationQuery = "CREATE TABLE " + MEMO_TABLE_NAME
					+ " (" + Memo.ID + " INTEGER PRIMARY KEY,"
					+ Memo.BROCHURE_ID + " INTEGER," + Memo.PAGE_NR + " INTEGER,"
					+ Memo.RETAILER_ID + " INTEGER," + Memo.RETAILER_NAME + " VARCHAR(255),"
					+ Memo.VALID_FROM + " DATE," + Memo.VALID_UNTIL + " DATE," 
					+ Memo.NOTE + " VARCHAR(255)," + Memo.PREVIEW_IMAGE_URL + " VARCHAR(255),"
					+ Memo.LOCATION + " VARCHAR(255)," + Memo.LATITUDE + " REAL,"
					+ Memo.LONGITUDE + " REAL," + Memo.CREATED_AT + " DATE,"
					+ Memo.FIRE_DATE + " DATE," + Memo.COUNTRY + " VARCHAR(2) " + ");";
			db.execSQL(memoCreationQuery);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

			// From version 4 the rows are kept: the country column is added when absent, every
			// memo is set to 'es', and the version is treated as current so the drop below is
			// skipped. From 3 to 5, by contrast, the table is recreated empty.
			if( oldVersion == DATABASE_NO_COUNTRY_VERSION ) {
				if( ! hasCountryColumn( db ) ) {
					db.execSQL( "ALTER TABLE " + MEMO_TABLE_NAME + " ADD COLUMN " + Memo.COUNTRY + " VARCHAR(2)" );
				}
				
				db.execSQL( "UPDATE " + MEMO_TABLE_NAME + " SET " + Memo.COUNTRY + " = 'es';" );
				oldVersion = DATABASE_VERSION;
			}
			
			if ( oldVersion != DATABASE_VERSION ) {
				db.execSQL("DROP TABLE IF EXISTS " + MEMO_TABLE_NAME);
				onCreate(db);
			}
		}
	}
	
	public static boolean hasCountryColumn( SQLiteDatabase db ) {
		
		return hasCountryRow( db );
	}

	/**
	 * Probes the column with a query that names it: SQLite rejects a missing column while
	 * compiling the statement, which throws SQLiteException and yields false. A null db also
	 * yields false, any other outcome true, and the cursor is closed at once since only the
	 * compile matters.
	 */
	private static boolean hasCountryRow( SQLiteDatabase db ) {

		boolean result = true;
		
		if ( null != db ){
			try {

				db.rawQuery( "SELECT EXISTS("
						+ "SELECT " + Memo.COUNTRY + " FROM " + MEMO_TABLE_NAME + ");",
						null
						).close();
			} catch ( SQLiteException sle ) {
				
				result = false;
			}
		} else {

			result = false;
		}
		return result;
	}
	
	public static Uri buildBlockUri(String dateFormatted) {
		return CONTENT_URI.buildUpon().appendPath(dateFormatted).build();
	}
	
	/**
	 * An empty or unparsable fire date sets no alarm. A fire date not after now sets none either
	 * and adds the memo_notification_expires_already text, with the retailer name, to the
	 * memo_success text. The update flag swaps memo_success for memo_changed_success in every
	 * other outcome.
	 */
	private void createNotification(Uri checkMemoURI, ContentValues values, boolean update) {
		// get date string
		String fireDateS = values.getAsString(Memo.FIRE_DATE);
		if (fireDateS.length() == 0) {
			// fireDate was not specified
			if (!update) {
				Helper.toast(getContext(), getContext().getString(R.string.memo_success));
			} else {
				Helper.toast(getContext(), getContext().getString(R.string.memo_changed_success));
			}
			return;
		}
		// fireDate is the parsed fire date. If parsing fails, no alarm is set.
		Calendar now = Calendar.getInstance();
		Calendar fireDate = Calendar.getInstance();
		try {
		    // Parsed with Helper's database date format, so FIRE_DATE must be written in that
		    // format.
		    Date date = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(fireDateS);

		    fireDate.setTimeInMillis(date.getTime());
		} catch (ParseException e) {
		    // An unreadable fire date sets no alarm, as an empty one does.
		    e.printStackTrace();
		    Helper.toast(getContext(), getContext().getString(update ? R.string.memo_changed_success : R.string.memo_success));
		    return;
		}

		final AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		
		final String country = values.getAsString( Memo.COUNTRY );
		
		Intent memoIntent = new Intent(getContext(), MemoService.class);
		memoIntent.setData(checkMemoURI);
		memoIntent.putExtra( "country", country );
		// Request code 0 and no flags: PendingIntents are matched by component and data, not
		// extras, so memos with the same fire date share one, and setting it again replaces the
		// pending alarm rather than adding another.
		PendingIntent pi = PendingIntent.getService(getContext(), 0, memoIntent, 0);
		
		// An alarm is set for any fire date still in the future.
		if (fireDate.after(now)) {
			// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, fireDate.getTimeInMillis() + 0, pi);
			
			if (!update) {
				Helper.toast(getContext(), getContext().getString(R.string.memo_success));
			} else {
				Helper.toast(getContext(), getContext().getString(R.string.memo_changed_success));
			}
		} else {
			Helper.toast(getContext(), getContext().getString(R.string.memo_success) + "\n" +
										getContext().getString(R.string.memo_notification_expires_already, values.getAsString(Memo.RETAILER_NAME)));
		}
		return;
	}
	
	

	/**
	 * Column names of the memos table, also the keys callers use in ContentValues and projections;
	 * the CREATE TABLE statement and memoProjectionMap are built from these same constants.
	 */
	public interface Memo {
		public static final String ID = "_id";
		public static final String BROCHURE_ID = "brochureID";
		public static final String RETAILER_ID = "retailerID";
		public static final String RETAILER_NAME = "retailerName";
		public static final String PAGE_NR = "pageNr";
		public static final String VALID_FROM = "validFrom";
		public static final String VALID_UNTIL = "validUntil";
		public static final String NOTE = "note";
		public static final String PREVIEW_IMAGE_URL = "previewImageUrl";
		public static final String COUNTRY = "country";
		public static final String LOCATION = "location";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String CREATED_AT = "createdAt";
		public static final String FIRE_DATE = "fireDate";

	}
}
