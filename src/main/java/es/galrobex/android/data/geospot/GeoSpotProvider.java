/*
 * Stores geofence events in a local SQLite table so they can be read back, listed and deleted
 * later. One table holds both kinds of row, told apart by event_type. Spot rows fill geofence id,
 * transition and dwell time, step rows fill latitude, longitude and accuracy, and both carry a
 * timestamp. The process-wide DatabaseHelper opens the database. Each public method checks that
 * the helper and an open database exist and swallows any exception, so on failure reads return an
 * empty list and writes do nothing. Rows read back are turned into model objects marked offline.
 */
package es.galrobex.android.data.geospot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeoSpotProvider {

    /**
     * Static, so all instances share it; each constructor call sets it again from the singleton.
     */
    private static DatabaseHelper dbHelper;

    private static final String DATABASE_ID = "_id";
    private static final String GEOFENCE_ID = "geofence_id";
    private static final String TYPE = "event_type";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ACCURACY = "accuracy";
    private static final String TRANSITION = "transition";
    private static final String DWELL_TIME = "dwell_time";
    private static final String TIMESTAMP = "timestamp";

    private static final String DATABASE_NAME = "geospot_provider";
    private static final String TABLE_NAME = "geospot_data";
    /**
     * Raising this makes onUpgrade drop the table with all stored rows and create it empty.
     */
    private static final int DATABASE_VERSION = 2;

    public GeoSpotProvider(Context context) {
        dbHelper = DatabaseHelper.getHelper(context);
    }

    /**
     * Reads rows of every type and keeps only the event type and coordinates of each.
     */
    public List<OfflineGeofence> getOfflineGeofences() {
        List<OfflineGeofence> geofences;
        geofences = new ArrayList<>();

        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    final String sql = "SELECT * FROM " + TABLE_NAME;
                    Cursor cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        double lat = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                        double lng = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                        String eventType = cursor.getString(cursor.getColumnIndex(TYPE));
                        LatLng latLng = new LatLng(lat, lng);
                        geofences.add(new OfflineGeofence(eventType, latLng));
                    }

                    cursor.close();
                }
            }
        } catch(Exception e) {
        }
        return geofences;
    }

    public List<SpotsGeofence> getSpots() {
        List<SpotsGeofence> geofences;
        geofences = new ArrayList<>();

        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    // The filter matches the enum's text form, which is the same value
                    // saveSpotGeofence writes into event_type.
                    final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + TYPE + "='" + GeoSpot.Type.SPOTS.toString()+ "'";
                    Cursor cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        // The row id is kept on the spot so removeSpot can delete that exact row
                        // later.
                        double databaseId = cursor.getDouble(cursor.getColumnIndex(DATABASE_ID));
                        String geofenceId = cursor.getString(cursor.getColumnIndex(GEOFENCE_ID));
                        String transition = cursor.getString(cursor.getColumnIndex(TRANSITION));
                        long timeStamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                        // Dwell time sits in a REAL column and is read back as int.
                        int dwellTime = cursor.getInt(cursor.getColumnIndex(DWELL_TIME));

                        SpotsGeofence spotsGeofence = new SpotsGeofence(geofenceId, transition, timeStamp, dwellTime);
                        spotsGeofence.setDatabaseId(databaseId);
                        spotsGeofence.setOffline(true);
                        geofences.add(spotsGeofence);
                    }

                    cursor.close();
                }
            }
        } catch(Exception e){
        }
        return geofences;
    }

    public List<StepsGeofence> getSteps() {
        List<StepsGeofence> geofences;
        geofences = new ArrayList<>();

        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + TYPE + "='" + GeoSpot.Type.STEPS.toString() + "'";
                    Cursor cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        StepsGeofence stepsGeofence = new StepsGeofence();
                        stepsGeofence.setOffline(true);

                        double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                        double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                        double accuracy = cursor.getDouble(cursor.getColumnIndex(ACCURACY));
                        long timeStamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));

                        stepsGeofence.setLatitude(latitude);
                        stepsGeofence.setLongitude(longitude);
                        stepsGeofence.setAccuracy(accuracy);
                        stepsGeofence.setTimestamp(timeStamp);

                        geofences.add(stepsGeofence);
                    }

                    cursor.close();
                }
            }
        } catch(Exception e){
        }
        return geofences;
    }

    /**
     * Deletes the one row whose _id equals spotId. The double becomes text in the clause, so 5.0
     * gives "_id=5.0", which SQLite compares numerically with the integer key 5.
     */
    public void removeSpot(double spotId) {
        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database != null && database.isOpen()) {
                    database.delete(TABLE_NAME, DATABASE_ID + "=" + spotId, null);
                    database.close();
                }
            }
        } catch(Exception e){
        }
    }

    /**
     * Deletes every step row at once and leaves spot rows in place.
     */
    public void removeSteps() {
        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database != null && database.isOpen()) {
                    // String concatenation calls toString on the enum, giving the same text that
                    // saveStepGeofence stores.
                    database.delete(TABLE_NAME, TYPE + "='" + GeoSpot.Type.STEPS + "'", null);
                    database.close();
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * No _id is supplied, so SQLite assigns the next row id. Location columns stay NULL for spot
     * rows.
     */
    public void saveSpotGeofence(SpotsGeofence spotsGeofence) {
        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database != null && database.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put(GEOFENCE_ID, spotsGeofence.getId());
                    values.put(TYPE, GeoSpot.Type.SPOTS.toString());
                    values.put(TRANSITION, spotsGeofence.getTransition());
                    values.put(DWELL_TIME, spotsGeofence.getDwellTime());
                    // The millisecond timestamp is stored in a REAL column; getSpots and getSteps
                    // read it back with getLong.
                    values.put(TIMESTAMP, (double) spotsGeofence.getTimeStamp());

                    database.insert(TABLE_NAME, null, values);
                    database.close();
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Geofence id, transition and dwell stay NULL for step rows.
     */
    public void saveStepGeofence(StepsGeofence geofence) {
        try {
            if (dbHelper != null) {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database != null && database.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put(TYPE, GeoSpot.Type.STEPS.toString());
                    values.put(LATITUDE, geofence.getLatitude());
                    values.put(LONGITUDE, geofence.getLongitude());
                    values.put(ACCURACY, geofence.getAccuracy());
                    values.put(TIMESTAMP, (double) geofence.getTimestamp());

                    database.insert(TABLE_NAME, null, values);
                    database.close();
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Creates one instance per process from the first context passed in. getHelper is synchronized
     * so two threads can't build two helpers.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static DatabaseHelper instance;

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        private void createTable(SQLiteDatabase db) {
            // _id is an INTEGER column with a table-level PRIMARY KEY, which makes it the row id.
            // Inserts that leave it out get a fresh value.
            final String createGeofenceTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (" + DATABASE_ID + " INTEGER, "
                    + GEOFENCE_ID + " TEXT, "
                    + TYPE + " TEXT, "
                    + LATITUDE + " REAL, "
                    + LONGITUDE + " REAL, "
                    + ACCURACY + " REAL, "
                    + TRANSITION + " TEXT, "
                    + DWELL_TIME + " REAL, "
                    + TIMESTAMP + " REAL, "
                    + "PRIMARY KEY ( " + DATABASE_ID + "));";
            db.execSQL(createGeofenceTable);
        }

        public static synchronized DatabaseHelper getHelper(Context context) {
            if (instance == null)
                instance = new DatabaseHelper(context);
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored events and rebuilds the table through
            // onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
