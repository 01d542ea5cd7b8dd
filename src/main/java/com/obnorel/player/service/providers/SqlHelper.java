/*
 * Builds the SQLite schema for the user data database. onCreate makes four tables, each starting
 * with an autoincrementing _ID primary key followed by the columns UserDataMeta names. onUpgrade
 * drops every table in TABLES and then calls onCreate again, so a version change discards all
 * stored rows. SQLiteOpenHelper picks which of the two to run by comparing the stored version with
 * the one given to the constructor.
 */
package com.obnorel.player.service.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Opens the user data database and creates the four tables that UserDataMeta names.
 */
public class SqlHelper extends SQLiteOpenHelper {
    
    /**
     * Must name every table onCreate makes: a table missing here would survive onUpgrade, and the
     * plain CREATE TABLE in createTable would then fail on it.
     */
    private static final String[] TABLES = {
        UserDataMeta.DeviceTable.TABLE_NAME,
        UserDataMeta.ChannelTable.TABLE_NAME,
        UserDataMeta.DeviceImageTable.TABLE_NAME,
        UserDataMeta.DeviceRecordTable.TABLE_NAME
    };
    
    public SqlHelper(Context context, String name, int version) {
        // The null cursor factory leaves queries on the default cursor type.
        super(context, name, null, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each column list is joined with ", " and ends without a comma, because createTable
        // closes the parenthesis right after it.
        createTable(db, UserDataMeta.DeviceTable.TABLE_NAME,
                UserDataMeta.DeviceTable.DEVICE_NAME + " TEXT, "
                + UserDataMeta.DeviceTable.DEVICE_REG_TYPE + " INTEGER, "
                + UserDataMeta.DeviceTable.DEVICE_DOMAIN + " TEXT, "
                + UserDataMeta.DeviceTable.DEVICE_PORT + " INTEGER, "
                + UserDataMeta.DeviceTable.DEVICE_USERNAME + " TEXT, "
                + UserDataMeta.DeviceTable.DEVICE_PASSWORD + " TEXT, "
                + UserDataMeta.DeviceTable.DEVICE_COUNT + " INTEGER");
        createTable(db, UserDataMeta.ChannelTable.TABLE_NAME,
                UserDataMeta.ChannelTable.DEVICE_ID + " INTEGER, "
                + UserDataMeta.ChannelTable.CHANNEL_ALIAS + " TEXT, "
                + UserDataMeta.ChannelTable.CHN + " INTEGER, "
                + UserDataMeta.ChannelTable.CHANNEL_FPS + " INTEGER, "
                + UserDataMeta.ChannelTable.CHNANEL_STREAM + " INTEGER");
        createTable(db, UserDataMeta.DeviceImageTable.TABLE_NAME,
                UserDataMeta.DeviceImageTable.DEVICE_ID + " INTEGER, "
                + UserDataMeta.DeviceImageTable.DEVICE_NAME + " TEXT, "
                + UserDataMeta.DeviceImageTable.IMAGE_PATH + " TEXT, "
                + UserDataMeta.DeviceImageTable.SNAP_SHOT_TIME + " TEXT");
        createTable(db, UserDataMeta.DeviceRecordTable.TABLE_NAME,
                UserDataMeta.DeviceRecordTable.DEVICE_ID + " INTEGER, "
                + UserDataMeta.DeviceRecordTable.DEVICE_NAME + " TEXT, "
                + UserDataMeta.DeviceRecordTable.RECORD_PATH + " TEXT, "
                + UserDataMeta.DeviceRecordTable.RECORD_TIME + " TEXT, "
                + UserDataMeta.DeviceRecordTable.RECORD_TIMESTAMP + " INTEGER, "
                + UserDataMeta.DeviceRecordTable.RECORD_PREVIEW_IMG + " TEXT");
    }
    
    /**
     * Drops the four tables and creates them anew at the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DROP TABLE IF EXISTS lets an upgrade run even when a table is missing. No foreign keys
        // are declared, so the drop order does not matter.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
    
    private static void createTable(SQLiteDatabase db, String table, String columns) {
        // AUTOINCREMENT keeps SQLite from reusing an id after its row is deleted, and each table
        // counts from 1 on its own; table and column text go in unquoted, so they must be plain
        // SQL identifiers.
        db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
    }
}
