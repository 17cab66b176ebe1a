/*
 * Records brochure views and completed polls in a separate SQLite database, outside any
 * ContentProvider. Constructing an instance stores the process-wide DatabaseHelper in a static
 * field. Each method then opens the database, runs one statement and closes it, and the helper
 * reopens it on the next call. View dates are written and compared as text from
 * Helper.getNewDateFormat(3), so the before and after tests follow that text's ordering. While no
 * instance has been created, every method does nothing or returns its default.
 */
package de.zenrorix.android.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenrorix.android.helper.Helper;

import java.util.Date;

public class PollProvider {
	private static final String DATABASE_NAME = "poll_provider";
	public static final int DATABASE_VERSION = 4;
	
	public static final String POLL_VIEW_TABLE_NAME = "poll_view_data";
	public static final String POLL_COMPLETED_TABLE_NAME = "poll_completed_data";
	

	/**
	 * Set by the constructor and shared by all instances; it stays null until the first
	 * PollProvider is built.
	 */
	private static DatabaseHelper dbHelper;

	/**
	 * Poll view database constants
	 */
	public interface PollView {
		String ID = "_id";
		String BROCHURE_ID = "brochureId";
		String RETAILER_ID = "retailerId";
		String VIEW_DATE = "viewDate";
	}
	
	/**
	 * Poll completed database constants
	 */
	public interface PollCompleted {
		String ID = "_id";
		String POLL_ID = "pollId";
	}

	
	/**
	 * A helper class to manage database creation and version management.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = "pollDatabaseHelper";

		private static DatabaseHelper instance;

		/**
		 * Returns one helper for the whole process, kept with the context of the first caller.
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
			createPollViewTable(db);
			createPollCompletedTable(db);
		}

		private void createPollViewTable(SQLiteDatabase db) {
			// The view table's primary key spans _id, brochureId and retailerId together.
			String createPollsTableSql = "CREATE TABLE IF NOT EXISTS "
					+ POLL_VIEW_TABLE_NAME + " (" + PollView.ID + " INTEGER, " 
					+ PollView.BROCHURE_ID + " INTEGER, "
					+ PollView.RETAILER_ID + " INTEGER, "
					+ PollView.VIEW_DATE + " DATE,"
				    + "PRIMARY KEY ( "+ PollView.ID + ", " + PollView.BROCHURE_ID + ", " + PollView.RETAILER_ID+ "));";
			db.execSQL(createPollsTableSql);	
		}
		
		private void createPollCompletedTable(SQLiteDatabase db) {
			String createPollsTableSql = "CREATE TABLE IF NOT EXISTS "
					+ POLL_COMPLETED_TABLE_NAME + " (" + PollView.ID + " INTEGER, " 
					+ PollCompleted.POLL_ID + " INTEGER, "
					+ "PRIMARY KEY ( "+ PollView.ID + ", " + PollCompleted.POLL_ID + "));";
			db.execSQL(createPollsTableSql);	
		}

		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
			// Drops only the view table before onCreate rebuilds it. CREATE TABLE IF NOT EXISTS
			// leaves the completed-polls table untouched, so completed polls survive an upgrade
			// while view history is cleared.
			db.execSQL("DROP TABLE IF EXISTS " + POLL_VIEW_TABLE_NAME);				
			onCreate(db);
		}
	}

	
	public PollProvider(Context context) {
		dbHelper = DatabaseHelper.getHelper(context);
	}
	
	/**
	 * Deletes views whose date text sorts strictly before the given date's text, so a view stamped
	 * with exactly that text is kept.
	 */
	public void removeBrochureViewsPreviousTo(Date lastBanDate) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				String lastBanDateText = Helper.getNewDateFormat(3).format(lastBanDate);				
				String[] whereArgs = new String[] {lastBanDateText};
				
				db.delete(POLL_VIEW_TABLE_NAME, PollView.VIEW_DATE + " < ?", whereArgs);
				db.close();
			}
		}
	}
	
	
	
	/**
	 * Counts views strictly after the given date, so a view with exactly that text is excluded. It
	 * returns 0 when no helper exists.
	 */
	public int getBrochureViewsNumberFrom(Date lastBanDate) {
		int brochureViewsNumber = 0;
		
		if (dbHelper != null) {
			String lastBanDateText = Helper.getNewDateFormat(3).format(lastBanDate);				
			String[] selectionArgs = new String[] {lastBanDateText};		
			
			SQLiteDatabase db = dbHelper.getReadableDatabase();			
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + POLL_VIEW_TABLE_NAME + " WHERE " + PollView.VIEW_DATE + " > ?",
					selectionArgs);
			cursor.moveToFirst();
			
			brochureViewsNumber = cursor.getInt(0);
			cursor.close();
			db.close();
		}
		
		return brochureViewsNumber;
	}
	
	
	
	/**
	 * Counts the views of one brochure at one retailer. It returns 0 when nothing matches or no
	 * helper exists.
	 */
	public int getBrochureViewsFor(int brochureId, int retailerId) {
		int viewsCount = 0;
		
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if (db != null) {
				String[] whereArgs = new String[] {Integer.toString(brochureId), Integer.toString(retailerId)};
				Cursor viewsCursor = db.rawQuery("SELECT COUNT(*) FROM " + POLL_VIEW_TABLE_NAME + " WHERE " +
												 PollView.BROCHURE_ID + " =? AND " + PollView.RETAILER_ID + " =?", whereArgs);
				viewsCursor.moveToFirst();
				viewsCount = viewsCursor.getInt(0);
				viewsCursor.close();
				db.close();
			}
		}
		
		return viewsCount;
	}
	

	/**
	 * Stamps the view with the current time in the shared date format. _id is left unset.
	 */
	public void addBrochureViewFor(int brochureId, int retailerId) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			if (db != null) {
				Date dateNow = new Date();
				
				ContentValues viewData = new ContentValues();
				
				viewData.put(PollView.BROCHURE_ID, brochureId);
				viewData.put(PollView.RETAILER_ID, retailerId);
				viewData.put(PollView.VIEW_DATE, Helper.getNewDateFormat(3).format(dateNow));
				
				db.insert(POLL_VIEW_TABLE_NAME, null, viewData);
				db.close();
			}
		}
	}
	
	public boolean isPollCompleted(int pollId) {
		// Starts as true, so a missing helper or database reports the poll as completed. Otherwise
		// the result is true only when at least one row carries this pollId.
		boolean pollCompleted = true;
		
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if (db != null) {
				String[] whereArgs = new String[] {Integer.toString(pollId)};
				Cursor pollCompletedCursor = db.rawQuery("SELECT COUNT(*) FROM " + POLL_COMPLETED_TABLE_NAME + " WHERE " +
														 PollCompleted.POLL_ID + " =?", whereArgs);
				pollCompletedCursor.moveToFirst();
				
				int numCompletion = pollCompletedCursor.getInt(0);
				if (numCompletion > 0) {
					pollCompleted = true;
				}
				else {
					pollCompleted = false;
				}
				
				pollCompletedCursor.close();
				db.close();
			}
		}
		
		return pollCompleted;
	}
	

	/**
	 * Marks the poll as completed, so isPollCompleted returns true for this pollId from then on.
	 */
	public void addCompletedPoll(int pollId) {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			if (db != null) {				
				ContentValues viewData = new ContentValues();			
				viewData.put(PollCompleted.POLL_ID, pollId);
			
				db.insert(POLL_COMPLETED_TABLE_NAME, null, viewData);
				db.close();
			}
		}
	}
}
