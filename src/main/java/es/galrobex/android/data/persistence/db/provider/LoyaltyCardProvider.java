/*
 * Stores loyalty cards in a local SQLite table and mirrors which retailers have a card into the
 * current Appboy user's "loyalty_cards" custom attribute array. A constructor call stores the
 * singleton DatabaseHelper in a static field that every instance shares. Each data method checks
 * that field and the open state of the database, and skips its work when either check fails.
 * Saving adds to the tracking array and deleting removes from it, each only after its database
 * call has returned. Exceptions inside the data methods are caught and dropped, so a caller learns
 * of failure only from a return value, where there is one.
 */
package es.galrobex.android.data.persistence.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appboy.Appboy;
import com.appboy.AppboyUser;

import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.presentation.utils.BarcodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom sql access class for loyalty cards
 */
public class LoyaltyCardProvider {
	/**
	 * Shared by every instance, and each constructor overwrites it with the same singleton helper;
	 * until an instance has been built it stays null and all data methods do nothing.
	 */
	private static DatabaseHelper dbHelper;
    private static final String DATABASE_NAME = "loyaltycards_provider";
	/**
	 * Any change to this value makes onUpgrade drop and recreate the table, which loses every
	 * stored card.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String LOYALTYCARDS_TABLE_NAME = "loyaltycards_data";
	/**
	 * Column names; they must match the literal names written in the CREATE TABLE statement in
	 * createLoyaltyCardsTable.
	 */
	private static final String ID = "_id";
	private static final String NAME = "name";
	private static final String CODE = "code";
    private static final String RETAILER_ID = "retailer_id";
	private static final String IMAGE = "image";
    private static final String FORMAT = "format";

	/**
	 * Must run before any data method, since it fills the static dbHelper they depend on.
	 */
	public LoyaltyCardProvider(final Context context) {
		dbHelper = DatabaseHelper.getHelper(context);
	}

	/**
	 * Opens the loyalty card database at DATABASE_VERSION; getHelper hands out one shared
	 * instance, built with the first Context passed to it.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper instance;

		/**
		 * Synchronized so that two concurrent first calls cannot each create a helper for the same
		 * database file.
		 */
		public static synchronized DatabaseHelper getHelper(final Context context) {
			if (instance == null)
				instance = new DatabaseHelper(context);
			return instance;
		}

		private DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			createLoyaltyCardsTable(db);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
								final int newVersion) {
			// Every version change discards the stored cards rather than migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + LOYALTYCARDS_TABLE_NAME);
			onCreate(db);
		}

		private void createLoyaltyCardsTable(final SQLiteDatabase db) {
			// Since _id is an INTEGER PRIMARY KEY it aliases the rowid, so an insert that omits it
			// gets a new id, which db.insert returns; IF NOT EXISTS makes this a no-op when the
			// table is already there.
			final String qry = "CREATE TABLE IF NOT EXISTS "
					+ LOYALTYCARDS_TABLE_NAME + " (_id INTEGER, name TEXT, code TEXT, retailer_id TEXT,image TEXT,format INTEGER,PRIMARY KEY ( _id));";
			db.execSQL(qry);
		}
	}

    private void removeCardTrack(final Context context, final String retailerId) {
        final Appboy appboy = Appboy.getInstance( context );
        final AppboyUser appboyUser = appboy.getCurrentUser();
        appboyUser.removeFromCustomAttributeArray( "loyalty_cards", retailerId );
    }

    private void addCardTrack(final Context context, final String retailerId) {
        final Appboy appboy = Appboy.getInstance( context );
        final AppboyUser appboyUser = appboy.getCurrentUser();
        appboyUser.addToCustomAttributeArray( "loyalty_cards", retailerId );
    }

	/**
	 * Deletes the row whose _id equals the card's id, then removes the card's retailer id from the
	 * tracking array; the removal runs even when no row matched, and an exception before it leaves
	 * the array unchanged.
	 */
	public void deleteLoyaltyCard(final Context context, final LoyaltyCard LoyaltyCard) {

		try {
            if ( null != dbHelper ) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                if ( null != db && db.isOpen() ) {
                    String WHERE = ID + " = " + LoyaltyCard.getId();
                    db.delete( LOYALTYCARDS_TABLE_NAME, WHERE, null );
                    // The next call to getWritableDatabase or getReadableDatabase opens the
                    // database again.
                    db.close();
                    removeCardTrack( context, LoyaltyCard.getRetailerId() );
                }
            }
        } catch( final Exception e ) {

        }
	}

	/**
	 * Returns the stored cards sorted by name without regard to case, so "apple" comes before
	 * "Bravo"; the list is empty when no helper is set or the database is not open, and holds the
	 * cards read so far if a step throws.
	 */
	public List<LoyaltyCard> getLoyaltyCards() {
        final List<LoyaltyCard> settings = new ArrayList<>();
		try {
            if ( null != dbHelper ) {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();

                if ( null != db && db.isOpen() ) {
                    final String qry = "SELECT * FROM "
                            + LOYALTYCARDS_TABLE_NAME + " ORDER BY lower("+ NAME +")";
                    final Cursor setCursor = db.rawQuery( qry, null );
                    while ( setCursor.moveToNext() ) {
                        final LoyaltyCard card = new LoyaltyCard();
                        final int id = setCursor.getInt( setCursor.getColumnIndex( ID ) );
                        final String name = setCursor.getString( setCursor.getColumnIndex( NAME ) );
                        final String code = setCursor.getString( setCursor.getColumnIndex( CODE ) );
                        final String retailerId = setCursor.getString( setCursor.getColumnIndex( RETAILER_ID ) );
                        final String image = setCursor.getString( setCursor.getColumnIndex( IMAGE ) );
                        // The stored integer is mapped back through BarcodeUtil.getBarcodeFormat,
                        // paired with getBarcodeFormatId on the write paths.
                        final int formatId = setCursor.getInt( setCursor.getColumnIndex( FORMAT ) );
                        card.setId( id );
                        card.setName( name );
                        card.setCode( code );
                        card.setRetailerId( retailerId );
                        card.setImageUrl( image );
                        card.setCodeFormat(BarcodeUtil.getBarcodeFormat( formatId ));
                        settings.add( card );
                    }
                    setCursor.close();
                }
            }
        } catch (final Exception e) {}
		return settings;
	}

	/**
	 * Inserts the card as a new row without its own id, so SQLite assigns one and saving the same
	 * card twice gives two rows; returns that id, or -1 when no helper is set, the database is not
	 * open, the insert fails or an exception is thrown.
	 */
	public long saveLoyaltyCard(final Context context, final LoyaltyCard LoyaltyCard) {
		long curr = -1;
		try {
            if ( null != dbHelper ) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                if ( null != db && db.isOpen() ) {
                    final ContentValues values = new ContentValues();
                    values.put( NAME, LoyaltyCard.getName() );
                    values.put( CODE, LoyaltyCard.getCode() );
                    values.put( RETAILER_ID, LoyaltyCard.getRetailerId() );
                    values.put( IMAGE, LoyaltyCard.getImageUrl() );
                    values.put( FORMAT, BarcodeUtil.getBarcodeFormatId( LoyaltyCard.getCodeFormat() ) );
                    curr = db.insert( LOYALTYCARDS_TABLE_NAME, null, values );
                    db.close();
                    // The tracking entry is added only when a row was inserted.
                    if ( curr != -1 ) {
                        addCardTrack( context, LoyaltyCard.getRetailerId() );
                    }
                }
            }
        } catch (final Exception e) {}
		return curr;
	}

    /**
     * Overwrites every column but _id in the row whose _id equals the card's id; nothing changes
     * when no row matches, and the tracking array is left as is even when the retailer id differs.
     */
    public void updateLoyaltyCard(final LoyaltyCard LoyaltyCard) {

        try {
            if ( null != dbHelper ) {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();

                if ( null != db && db.isOpen() ) {
                    final ContentValues values = new ContentValues();
                    values.put( NAME, LoyaltyCard.getName() );
                    values.put( CODE, LoyaltyCard.getCode() );
                    values.put( IMAGE, LoyaltyCard.getImageUrl() );
                    values.put( RETAILER_ID, LoyaltyCard.getRetailerId() );
                    values.put( FORMAT, BarcodeUtil.getBarcodeFormatId( LoyaltyCard.getCodeFormat() ) );
                    String WHERE = ID + " = " + LoyaltyCard.getId();
                    db.update( LOYALTYCARDS_TABLE_NAME, values, WHERE, null );
                    db.close();
                }
            }
        } catch (final Exception e) {}
    }


}
