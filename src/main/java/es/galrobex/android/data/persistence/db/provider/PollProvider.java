/*
 * Records brochure views, keyed by brochure and retailer, and completed poll ids in a local SQLite
 * database, and answers count questions about both. Every instance shares one DatabaseHelper
 * singleton held in a static field. Each method opens the database, runs one insert, count or
 * delete, and closes it again. View dates are stored as text in Helper's database date format, and
 * the date queries compare formatted strings against that text.
 */
package es.galrobex.android.data.persistence.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;

import java.util.Date;

/**
 * Proveedor de datos para encuestas. Se encarga de interactuar con la base de datos
 * para almacenar las visualizaciones de catalogo correspondientes a cada
 * una de las encuestas.
 *
 */
public class PollProvider {
	/*-------------------------
			 MEMBERS
	  -------------------------- */
	private static DatabaseHelper dbHelper;
	private static final String DATABASE_NAME = "poll_provider";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which discards every stored
	 * view.
	 */
	public static final int DATABASE_VERSION = 4;
	
	public static final String POLL_VIEW_TABLE_NAME					= "poll_view_data";
	/**
	 * Column names of the view table, also used as keys for ContentValues and in the raw queries
	 * below.
	 */
	public interface PollView {
		String ID		= "_id";
		String BROCHURE_ID	= "brochureId";
		String RETAILER_ID 	= "retailerId";
		String VIEW_DATE	= "viewDate";
	}

	
	public static final String POLL_COMPLETED_TABLE_NAME			= "poll_completed_data";
	/**
	 * Column names of the completed-poll table.
	 */
	public interface PollCompleted {
		String ID	= "_id";
		String POLL_ID	= "pollId";
	}
	

	
	/*-------------------------
	 		CONSTRUCTOR
	-------------------------- */
	public PollProvider(Context context) {
		// The field is static but getHelper returns one shared helper, so each new instance stores
		// the same object.
		dbHelper = DatabaseHelper.getHelper(context);
	}
	

	
	/*-------------------------
	       	 METHODS
	 -------------------------- */
	public void addBrochureViewFor(String brochureId, String retailerId){
		if (dbHelper!=null){
			// Any exception from opening or inserting is caught and ignored, so a failed write
			// leaves the counts unchanged and the caller is not told.
			try{
				SQLiteDatabase db = dbHelper.getWritableDatabase();
	
				if(db != null && db.isOpen()){
					ContentValues values = new ContentValues();
					values.put(PollView.BROCHURE_ID, brochureId);
					values.put(PollView.RETAILER_ID, retailerId);
					// The timestamp uses the same format as the date queries and deletes below, so
					// their comparisons match the stored text.
					values.put(PollView.VIEW_DATE, Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(new Date()));
					
					db.insert(POLL_VIEW_TABLE_NAME, null, values);
						
					// Closing after each call means the next method opens the database again
					// through the helper.
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Counts the stored views for this brochure and retailer pair. It returns 0 when the database
	 * is not open, and it lets exceptions reach the caller.
	 */
	public int getBrochureViewsFor(String brochureId, String retailerId){
		int brochureViews = 0;
		
		if (dbHelper!=null){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if(db != null && db.isOpen()){
				String [] parameters = new String [] {brochureId, retailerId};
				String query = "SELECT COUNT(*) FROM " + POLL_VIEW_TABLE_NAME + " WHERE " + PollView.BROCHURE_ID + " =? AND " +
								PollView.RETAILER_ID + " =?";
				Cursor cursor = db.rawQuery(query, parameters);
				// COUNT(*) always yields exactly one row, so this succeeds even with no matching
				// views, and the result is then 0.
				cursor.moveToFirst();
				brochureViews = cursor.getInt(0);
				
				cursor.close();
				db.close();
			}
		}
		
		return brochureViews;
	}
	
	/**
	 * Counts the views whose stored date text sorts strictly after the formatted date; views at
	 * exactly that moment are not counted.
	 */
	public int getBrochureViewsNumberFrom(Date date){
		int brochureViews = 0;
		
		if (dbHelper!=null){
			String fromDate = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date);
			String [] parameters = new String [] {fromDate};
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if(db != null && db.isOpen()){
				String query = "SELECT COUNT(*) FROM " + POLL_VIEW_TABLE_NAME + " WHERE "+PollView.VIEW_DATE +" > ?";
				Cursor cursor = db.rawQuery(query, parameters);
				cursor.moveToFirst();
				brochureViews = cursor.getInt(0);
				
				cursor.close();
				db.close();
			}
		}
		
		return brochureViews;
	}
	
	
	public boolean isPollCompleted(String pollId){
		// The default is true, so when the database is not open the poll is reported as completed.
		boolean isCompleted = true;
		
		if (dbHelper!=null){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if(db != null && db.isOpen()){
				String [] parameters = new String [] {pollId};
				String query = "SELECT COUNT(*) FROM " + POLL_COMPLETED_TABLE_NAME + " WHERE "+PollCompleted.POLL_ID +" =?";
				Cursor cursor = db.rawQuery(query, parameters);
				cursor.moveToFirst();
				// Any count above zero means completed, so duplicate rows for one poll id give the
				// same answer.
				isCompleted = cursor.getInt(0) > 0;
				
				cursor.close();
				db.close();
			}
		}
		
		return isCompleted;
	}
	
	
	/**
	 * Adds one row on every call, with no check for an existing row. Exceptions are not caught
	 * here.
	 */
	public void addCompletedPoll(String pollId){
		if (dbHelper!=null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if(db != null && db.isOpen()){
				ContentValues values = new ContentValues();
				values.put(PollCompleted.POLL_ID, pollId);
				db.insert(POLL_COMPLETED_TABLE_NAME, null, values);
				db.close();
			}
		}
	}
	
	
	/**
	 * Deletes views dated strictly before the given date. Only a failure to open the database is
	 * caught and reported as an analytics event; other exceptions propagate.
	 */
	public void removeBrochureViewsPreviousTo(Date date){
		if (dbHelper!=null){
			try{
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if(db != null && db.isOpen()){
					String fromDate = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(date);
					String [] parameters = new String [] {fromDate};
					db.delete(POLL_VIEW_TABLE_NAME, PollView.VIEW_DATE +" < ?", parameters);
					db.close();
				}
			} catch (SQLiteCantOpenDatabaseException e) {
				new GoogleAnalyticsEvent("error", "TRY_CATCH", 
						"PollProvider - removeBrochureViewsPreviousTo() - SQLiteCantOpenDatabaseException").track();
			}
		}
	}
	
	
	/*-------------------------
	      DATABASEHELPER 
	-------------------------- */
	public static class DatabaseHelper extends SQLiteOpenHelper{
		@SuppressWarnings("unused")
		private static final String TAG = "pollDatabaseHelper";
		/**
		 * One helper per process. getHelper is synchronized, so concurrent first calls still
		 * create only one instance.
		 */
		private static DatabaseHelper instance = null;
		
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

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the view table is dropped. onCreate then recreates it, and the completed-poll
			// table survives because both creates use IF NOT EXISTS.
			db.execSQL("DROP TABLE IF EXISTS " + POLL_VIEW_TABLE_NAME);
			onCreate(db);
		}

		private void createPollViewTable(SQLiteDatabase db) {
			StringBuilder tableCreator = new StringBuilder();
			// The primary key spans id, brochure and retailer.
			tableCreator.append("CREATE TABLE IF NOT EXISTS ")
			.append(POLL_VIEW_TABLE_NAME)
			.append(" (")
			.append(PollView.ID).append(" INTEGER, ")
			.append(PollView.BROCHURE_ID).append(" INTEGER, ")
			.append(PollView.RETAILER_ID).append(" INTEGER, ")
			.append(PollView.VIEW_DATE).append(" DATE,")
			.append("PRIMARY KEY ( ")
			.append(PollView.ID).append(", ")
			.append(PollView.BROCHURE_ID).append(", ")
			.append(PollView.RETAILER_ID)
			.append(")")
			.append(");");
			
			db.execSQL(tableCreator.toString());
		}
		

		/**
		 * The primary key spans id and poll id.
		 */
		private void createPollCompletedTable(SQLiteDatabase db) {
			StringBuilder tableCreator = new StringBuilder();
			tableCreator.append("CREATE TABLE IF NOT EXISTS ")
			.append(POLL_COMPLETED_TABLE_NAME)
			.append(" (")
			.append(PollCompleted.ID).append(" INTEGER, ")
			.append(PollCompleted.POLL_ID).append(" INTEGER, ")
			.append("PRIMARY KEY ( ")
			.append(PollCompleted.ID).append(", ")
			.append(PollCompleted.POLL_ID)
			.append(")")
			.append(");");
			
			db.execSQL(tableCreator.toString());
		}
		
	}

}
