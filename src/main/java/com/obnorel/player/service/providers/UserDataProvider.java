/*
 * Exposes the userdata SQLite database through content URIs, one list URI and one numeric item URI
 * per table. Each operation runs the URI through the shared static uriMatcher to pick a table,
 * then works on the database from the static sqliteHelper, which onCreate must build before any
 * query or write runs. Each successful insert or bulkInsert, and each update or delete that
 * affects rows, calls notifyChange, and query registers its cursor on the request URI, so open
 * cursors learn of changes. bulkInsert replaces a table's whole contents in one transaction rather
 * than adding to them.
 */
package com.obnorel.player.service.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class UserDataProvider extends ContentProvider {
    
	private static final String TAG = "UserDataProvider";
    
    /** Match device table */
    private static final int DEVICE = 1;
    /** Match device table */
    private static final int DEVICE_ID = 2;
    
    /** Match channel table */
    private static final int CHANNEL = 3;
    /** Match channel table */
    private static final int CHANNEL_ID = 4;
    
    /** Match device image table */
    private static final int IMAGE = 5;
    /** Match device image table */
    private static final int IMAGE_ID = 6;
    
    /** Match device record table */
    private static final int CAPTURE = 7;
    /** Match device record table */
    private static final int CAPTURE_ID = 8;
    
    /** URI matcher */
    public static final UriMatcher uriMatcher;
    
    /** sqlite helper */
    public static SqlHelper sqliteHelper = null;
    
    /**
     * Query parameter read by query, e.g. .../device_table?limit=10 returns at most ten rows.
     */
    public static final String KEY_LIMIT = "limit";
    
    /**
     * Accepts a row count or an offset and count: "10" and " 20 , 5 " match, while "10;" or "-1"
     * do not, and query then drops the limit instead of failing.
     */
    private static final Pattern sLimitPattern =
        Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
    
    static {
        // NO_MATCH makes unregistered URIs match -1, which no case handles. Each table gets two
        // patterns: the bare name for all rows and name/# for one row, where # matches only a
        // numeric segment, so the id segment read later is digits.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceTable.TABLE_NAME, DEVICE);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceTable.TABLE_NAME + "/#", DEVICE_ID);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.ChannelTable.TABLE_NAME, CHANNEL);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.ChannelTable.TABLE_NAME + "/#", CHANNEL_ID);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceImageTable.TABLE_NAME, IMAGE);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceImageTable.TABLE_NAME + "/#", IMAGE_ID);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceRecordTable.TABLE_NAME, CAPTURE);
        uriMatcher.addURI(UserDataMeta.AUTHORIY, UserDataMeta.DeviceRecordTable.TABLE_NAME + "/#", CAPTURE_ID);
    }
    
    /**
     * Item URIs map to the single-row CONTENT_ITEM_TYPE and list URIs to the directory
     * CONTENT_TYPE; any other URI throws rather than returning null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        
        switch (uriMatcher.match(uri)) {
            case DEVICE :
                type = UserDataMeta.DeviceTable.CONTENT_TYPE;
                break;
            case DEVICE_ID :
                type = UserDataMeta.DeviceTable.CONTENT_ITEM_TYPE;
                break;
            case CHANNEL :
                type = UserDataMeta.ChannelTable.CONTENT_TYPE;
                break;
            case CHANNEL_ID :
                type = UserDataMeta.ChannelTable.CONTENT_ITEM_TYPE;
                break;
            case IMAGE :
                type = UserDataMeta.DeviceImageTable.CONTENT_TYPE;
                break;
            case IMAGE_ID :
                type = UserDataMeta.DeviceImageTable.CONTENT_ITEM_TYPE;
                break;
            case CAPTURE :
                type = UserDataMeta.DeviceRecordTable.CONTENT_TYPE;
                break;
            case CAPTURE_ID :
                type = UserDataMeta.DeviceRecordTable.CONTENT_ITEM_TYPE;
                break;
            default :
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // The helper field is static, so every method here uses the helper created by the most
        // recent onCreate.
        sqliteHelper = new SqlHelper(this.getContext(), UserDataMeta.DB_NAME, UserDataMeta.DATABASE_VERSION);
        // The database is not opened here; each operation calls getWritableDatabase when it runs.
        return true;
    }
    
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // The builder collects the table and, for item URIs, an id condition that
        // SQLiteQueryBuilder ANDs with the caller's selection.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case DEVICE:
            {
                builder.setTables(UserDataMeta.DeviceTable.TABLE_NAME);
                break;
            }
            case DEVICE_ID:
            {
                builder.setTables(UserDataMeta.DeviceTable.TABLE_NAME);
                // getPathSegments for .../device_table/42 is [device_table, 42], so index 1 is the
                // row id, giving the clause _id=42.
                builder.appendWhere(UserDataMeta.DeviceTable._ID + "="
                        + uri.getPathSegments().get(1));
                break;
            }
            case CHANNEL:
            {
                builder.setTables(UserDataMeta.ChannelTable.TABLE_NAME);
                break;
            }
            case CHANNEL_ID:
            {
                builder.setTables(UserDataMeta.ChannelTable.TABLE_NAME);
                builder.appendWhere(UserDataMeta.ChannelTable._ID + "=" 
                        + uri.getPathSegments().get(1));
                break;
            }
            case IMAGE :
            {
                builder.setTables(UserDataMeta.DeviceImageTable.TABLE_NAME);
                break;
            }
            case IMAGE_ID :
            {
                builder.setTables(UserDataMeta.DeviceImageTable.TABLE_NAME);
                builder.appendWhere(UserDataMeta.DeviceImageTable._ID + "=" 
                        + uri.getPathSegments().get(1));
                break;
            }
            case CAPTURE :
            {
                builder.setTables(UserDataMeta.DeviceRecordTable.TABLE_NAME);
                break;
            }
            case CAPTURE_ID :
            {
                builder.setTables(UserDataMeta.DeviceRecordTable.TABLE_NAME);
                builder.appendWhere(UserDataMeta.DeviceRecordTable._ID + "=" 
                        + uri.getPathSegments().get(1));
                break;
            }
            default :
                break;
        }
        
        String orderBy = null;
        // A null or empty sortOrder falls back to descending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id desc";
        } else {
            orderBy = sortOrder;
        }
        
        // A limit that is absent or empty, or that fails sLimitPattern, becomes null, so the query
        // runs with no LIMIT clause rather than passing unchecked text into SQL.
        String limit = uri.getQueryParameter(KEY_LIMIT);
        if(TextUtils.isEmpty(limit)) {
            limit = null;
        } else if (!sLimitPattern.matcher(limit).matches()) {
            Log.w(TAG, "Your limit clause is not match the limit pattern, please check it!");
            limit = null;
        }
        
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        
        // No GROUP BY or HAVING is applied; projection, selection and selectionArgs pass through
        // unchanged.
        Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        
        // Registers the cursor on the request URI, so a later notifyChange on this URI or on a URI
        // below it marks the cursor's data as changed.
        c.setNotificationUri(this.getContext().getContentResolver(), uri);
        
        return c;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        Uri contentUri = null;
        String table = null;
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        
        // List and item URIs pick the same table; the id in an item URI is not used, and the new
        // row id comes from the insert itself.
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
            {
            	table = UserDataMeta.DeviceTable.TABLE_NAME;
            	contentUri = UserDataMeta.DeviceTable.CONTENT_URI;
                break;
            }
            case CHANNEL:
            case CHANNEL_ID:
            {
            	table = UserDataMeta.ChannelTable.TABLE_NAME;
            	contentUri = UserDataMeta.ChannelTable.CONTENT_URI;
            	break;
            }
            case IMAGE:
            case IMAGE_ID:
            {
            	table = UserDataMeta.DeviceImageTable.TABLE_NAME;
            	contentUri = UserDataMeta.DeviceImageTable.CONTENT_URI;
            	break;
            }
            case CAPTURE:
            case CAPTURE_ID:
            {
            	table = UserDataMeta.DeviceRecordTable.TABLE_NAME;
            	contentUri = UserDataMeta.DeviceRecordTable.CONTENT_URI;
            	break;
            }
            default :
            	break;
        }

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails for any
        // reason, including a constraint failure.
        long rowId = db.insert(table, null, values);

        // On success the returned URI is the table's CONTENT_URI plus the new id, e.g. rowId 7
        // gives .../record_table/7, and observers of that URI are notified.
        if (rowId > 0) {
        	result = ContentUris.withAppendedId(contentUri, rowId);
            this.getContext().getContentResolver().notifyChange(result, null);
            return result;
        } else if (rowId == -1) {
        	throw new SQLException("duplicated row " + result);
        } else {
        	throw new SQLException("failed insert " + result);
        }
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
    	Log.d(TAG, "bulk insert, uri: " + uri.toString());
        int result = 0;
        String table = null;
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
            {
            	table = UserDataMeta.DeviceTable.TABLE_NAME;
                break;
            }
            case CHANNEL:
            case CHANNEL_ID:
            {
            	table = UserDataMeta.ChannelTable.TABLE_NAME;
            	break;
            }
            case IMAGE:
            case IMAGE_ID:
            {
            	table = UserDataMeta.DeviceImageTable.TABLE_NAME;
            	break;
            }
            case CAPTURE:
            case CAPTURE_ID:
            {
            	table = UserDataMeta.DeviceRecordTable.TABLE_NAME;
            	break;
            }
            default :
            	break;
        }
        
        // -1 tells the caller the URI matched no table, distinct from 0, which means an empty
        // batch was written.
        if(table == null) {
        	return -1;
        }
        
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        
        /** Clear all data before insert new data.*/
        String deleteSql = "DELETE FROM " + table;
        
        // Anything thrown between here and setTransactionSuccessful reaches the caller after
        // endTransaction runs in finally.
        db.beginTransaction();
        try {
            // Inside the transaction, so a failed batch keeps the old rows.
            db.execSQL(deleteSql);
            for (ContentValues cv : values) {
                // insertOrThrow raises on a constraint failure. That skips
                // setTransactionSuccessful, so the delete and every insert from this batch are rolled back.
                long rowId = db.insertOrThrow(table, null, cv);
                // insertOrThrow already reports failure by exception, so this check is a second
                // guard for a non-positive id.
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                // The count covers only rows inserted in this call, not the rows deleted first,
                // e.g. replacing 5 rows with 3 returns 3.
                result++;
            }
            db.setTransactionSuccessful();
            // Notification runs only after the batch is marked successful, so a rolled-back batch
            // sends none.
            this.getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        String table = null;
        // Item URIs resolve to the same table as list URIs and the path id is not added to the
        // where clause, so only selection and selectionArgs choose the rows; a null selection
        // updates every row.
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
            {
                table = UserDataMeta.DeviceTable.TABLE_NAME;
                break;
            }
            case CHANNEL:
            case CHANNEL_ID:
            {
                table = UserDataMeta.ChannelTable.TABLE_NAME;
                break;
            }
            case IMAGE:
            case IMAGE_ID:
            {
                table = UserDataMeta.DeviceImageTable.TABLE_NAME;
                break;
            }
            case CAPTURE:
            case CAPTURE_ID:
            {
                table = UserDataMeta.DeviceRecordTable.TABLE_NAME;
                break;
            }
            default :
                break;
        }
        
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        result = db.update(table, values, selection, selectionArgs);
        // Observers hear of the change only when at least one row was updated.
        if (result > 0) {
        	this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

    	int result = 0;
        String table = null;
        // As in update, the id in an item URI is not applied; a null selection deletes every row
        // of the table.
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
            {
                table = UserDataMeta.DeviceTable.TABLE_NAME;
                break;
            }
            case CHANNEL:
            case CHANNEL_ID:
            {
                table = UserDataMeta.ChannelTable.TABLE_NAME;
                break;
            }
            case IMAGE:
            case IMAGE_ID:
            {
                table = UserDataMeta.DeviceImageTable.TABLE_NAME;
                break;
            }
            case CAPTURE:
            case CAPTURE_ID:
            {
                table = UserDataMeta.DeviceRecordTable.TABLE_NAME;
                break;
            }
            default :
                break;
        }
        
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        Log.i(TAG, "delete: matchedTable = " + table + ", selection = " + selection
                + ", selectionArgs = " + selectionArgs);
        
        result = db.delete(table, selection, selectionArgs);
        
        // A zero result sends no notification and only logs a warning, so the returned count is
        // the caller's only sign that nothing matched.
        if(result > 0) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }  else {
            Log.w(TAG, "delete 0 row.");
        }
        
    	return result;
    }
}
