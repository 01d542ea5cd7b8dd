/*
 * Defines the shared contract for the userdata content provider: the authority, database name and
 * schema version, and, for each of four tables, its table name, column names, MIME types and
 * content URI. The provider registers each TABLE_NAME and TABLE_NAME/# under AUTHORIY and returns
 * these CONTENT_TYPE, CONTENT_ITEM_TYPE and CONTENT_URI values from getType and insert. A renamed
 * table or authority must therefore stay consistent across both classes.
 */
package com.obnorel.player.service.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserDataMeta {
    /**
     * Authority part of every CONTENT_URI below and of every pattern the provider registers; a URI
     * with any other authority matches no table.
     */
    public static final String AUTHORIY = "com.obnorel.player.providers.userdataprovider";
    public static final String DB_NAME = "userdata";
    /**
     * Passed as the schema version when the provider builds its SqlHelper in onCreate.
     */
    public static final int DATABASE_VERSION = 1;
    
    /**
     * Each table class implements BaseColumns, so _ID ("_id") is its row key; the provider filters
     * item URIs on that column and sorts on it when no order is given.
     */
    public static class DeviceTable implements BaseColumns {
        public static final String TABLE_NAME = "device_table";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_REG_TYPE = "register_type";
        public static final String DEVICE_DOMAIN = "domain";
        public static final String DEVICE_PORT = "port";
        public static final String DEVICE_USERNAME = "username";
        public static final String DEVICE_PASSWORD = "password";
        public static final String DEVICE_COUNT = "count";
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/device_table";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/device_table";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/" + TABLE_NAME);
        
    }
    
    /**
     * Channel rows carry a device_id column alongside their own _id, with alias, chn, fps and
     * stream stored per channel.
     */
    public static class ChannelTable implements BaseColumns {
        public static final String TABLE_NAME = "channel_table";
        public static final String DEVICE_ID = "device_id";
        public static final String CHANNEL_ALIAS = "alias";
        public static final String CHN = "chn";
        public static final String CHANNEL_FPS = "fps";
        public static final String CHNANEL_STREAM = "stream";
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/channel_table";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/channel_table";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/" + TABLE_NAME);
    }
    
    /**
     * The image and record tables both store device_id and device_name next to an absolute file
     * path column, so rows can be listed per device without joining DeviceTable.
     */
    public static class DeviceImageTable implements BaseColumns {
        public static final String TABLE_NAME = "image_table";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String IMAGE_PATH = "image_abs_path";
        public static final String SNAP_SHOT_TIME = "snapshot_time";
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/image_table";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/image_table";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/" + TABLE_NAME);
    }
    
    /**
     * Besides the file path, record rows keep two separate time columns and a preview image
     * column.
     */
    public static class DeviceRecordTable implements BaseColumns {
        public static final String TABLE_NAME = "record_table";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String RECORD_PATH = "record_abs_path";
        public static final String RECORD_TIME = "record_time";
        public static final String RECORD_TIMESTAMP = "record_timestamp";
        public static final String RECORD_PREVIEW_IMG = "record_preview_img";
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/record_table";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/record_table";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORIY + "/" + TABLE_NAME);
    }
}
