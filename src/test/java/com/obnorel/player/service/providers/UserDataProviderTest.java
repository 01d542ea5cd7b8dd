/*
 * Checks UserDataProvider's contract through the application ContentResolver under Robolectric.
 * The tests cover MIME types per table and per row, the row URIs that insert returns, and queries
 * by table, row, limit and sort order. They also cover update and delete counts, bulkInsert
 * replacing a whole table, change notices and the error paths. The expected ids start at 1 in
 * every test, so each test relies on a fresh database. The helpers insertDevices and names write
 * and read rows by DEVICE_NAME alone.
 */
package com.obnorel.player.service.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.obnorel.player.service.providers.UserDataMeta.ChannelTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceImageTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceRecordTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives UserDataProvider through the application's ContentResolver, as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class UserDataProviderTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets this resolver afresh.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only the name is set; the device's other columns stay NULL.
     */
    private static ContentValues device(String name) {
        ContentValues cv = new ContentValues();
        cv.put(DeviceTable.DEVICE_NAME, name);
        return cv;
    }

    /**
     * Rows go in one at a time in the order given, so on an empty table "a", "b", "c" get ids 1,
     * 2, 3.
     */
    private void insertDevices(String... names) {
        for (String name : names) {
            resolver.insert(DeviceTable.CONTENT_URI, device(name));
        }
    }

    private List<String> names(Uri uri, String sortOrder) {
        List<String> names = new ArrayList<>();
        // The projection holds one column, so index 0 is the name. A null sortOrder leaves the
        // provider's default order, which the tests expect to put the newest row first.
        // Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = resolver.query(uri, new String[] {DeviceTable.DEVICE_NAME}, null, null, sortOrder)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void getTypeGivesTableAndRowTypes() {
        Uri[] tables = {DeviceTable.CONTENT_URI, ChannelTable.CONTENT_URI,
                DeviceImageTable.CONTENT_URI, DeviceRecordTable.CONTENT_URI};
        // The table part of each MIME type, in the same order as tables.
        String[] names = {"device_table", "channel_table", "image_table", "record_table"};
        for (int i = 0; i < tables.length; i++) {
            assertEquals("vnd.android.cursor.dir/" + names[i], resolver.getType(tables[i]));
            // A table URI with an id appended maps to the item type whether or not that row
            // exists.
            assertEquals("vnd.android.cursor.item/" + names[i],
                    resolver.getType(Uri.withAppendedPath(tables[i], "3")));
        }
        UserDataProvider provider = new UserDataProvider();
        // The provider is built directly here, not reached through the resolver, so the
        // IllegalArgumentException for an unknown path reaches the test unwrapped.
        assertThrows(IllegalArgumentException.class, () -> provider.getType(
                Uri.parse("content://" + UserDataMeta.AUTHORIY + "/other_table")));
    }

    @Test
    public void insertReturnsRowUriInEachTable() {
        assertEquals(Uri.withAppendedPath(DeviceTable.CONTENT_URI, "1"),
                resolver.insert(DeviceTable.CONTENT_URI, device("cam")));
        assertEquals(Uri.withAppendedPath(DeviceTable.CONTENT_URI, "2"),
                resolver.insert(DeviceTable.CONTENT_URI, device("door")));

        ContentValues channel = new ContentValues();
        channel.put(ChannelTable.DEVICE_ID, 1);
        channel.put(ChannelTable.CHN, 4);
        // Ids count per table, so the first row in each of the other tables is also 1.
        assertEquals(Uri.withAppendedPath(ChannelTable.CONTENT_URI, "1"),
                resolver.insert(ChannelTable.CONTENT_URI, channel));

        ContentValues image = new ContentValues();
        image.put(DeviceImageTable.IMAGE_PATH, "/sdcard/a.jpg");
        assertEquals(Uri.withAppendedPath(DeviceImageTable.CONTENT_URI, "1"),
                resolver.insert(DeviceImageTable.CONTENT_URI, image));

        ContentValues record = new ContentValues();
        record.put(DeviceRecordTable.RECORD_TIMESTAMP, 1700000000000L);
        assertEquals(Uri.withAppendedPath(DeviceRecordTable.CONTENT_URI, "1"),
                resolver.insert(DeviceRecordTable.CONTENT_URI, record));
    }

    @Test
    public void queryGivesTableRowLimitAndSort() {
        insertDevices("a", "b", "c");

        // The default order is descending by insertion: c (id 3), b, a.
        assertEquals(List.of("c", "b", "a"), names(DeviceTable.CONTENT_URI, null));
        assertEquals(List.of("b"), names(Uri.withAppendedPath(DeviceTable.CONTENT_URI, "2"), null));
        assertEquals(List.of("a", "b", "c"), names(DeviceTable.CONTENT_URI, DeviceTable._ID + " asc"));

        Uri.Builder limited = DeviceTable.CONTENT_URI.buildUpon();
        // Limit "1" keeps only the first row of the default order, giving "c".
        assertEquals(List.of("c"),
                names(limited.clearQuery().appendQueryParameter(UserDataProvider.KEY_LIMIT, "1").build(), null));
        // "1,1" reads as SQLite's offset,count: skip "c" and take one row, giving "b".
        assertEquals(List.of("b"),
                names(limited.clearQuery().appendQueryParameter(UserDataProvider.KEY_LIMIT, "1,1").build(), null));
        // A limit value with anything but digits and a comma is ignored, so all three rows come
        // back.
        assertEquals(List.of("c", "b", "a"),
                names(limited.clearQuery().appendQueryParameter(UserDataProvider.KEY_LIMIT, "1;drop").build(), null));
    }

    @Test
    public void updateChangesMatchingRows() {
        insertDevices("a", "b", "c");

        // Ids 1 and 2 match "<= 2", so "a" and "b" both become "x" and the count is 2.
        assertEquals(2, resolver.update(DeviceTable.CONTENT_URI, device("x"),
                DeviceTable._ID + " <= ?", new String[] {"2"}));
        assertEquals(List.of("c", "x", "x"), names(DeviceTable.CONTENT_URI, null));
    }

    @Test
    public void deleteRemovesMatchingRows() {
        insertDevices("a", "b", "c");

        // Every row but "b" matches, so "a" and "c" go and the count is 2.
        assertEquals(2, resolver.delete(DeviceTable.CONTENT_URI,
                DeviceTable.DEVICE_NAME + " != ?", new String[] {"b"}));
        assertEquals(List.of("b"), names(DeviceTable.CONTENT_URI, null));
    }

    @Test
    public void bulkInsertReplacesTableAndCountsRows() {
        insertDevices("old");

        // The return value counts only the new rows; "old" is cleared first, as the read below
        // shows.
        assertEquals(3, resolver.bulkInsert(DeviceTable.CONTENT_URI,
                new ContentValues[] {device("a"), device("b"), device("c")}));
        assertEquals(List.of("c", "b", "a"), names(DeviceTable.CONTENT_URI, null));
    }

    @Test
    public void writesNotifyObserversOfTheTable() {
        List<Uri> changes = new ArrayList<>();
        // With a null Handler, onChange runs on the thread that sends the notice, so changes is
        // filled before the assertion. notifyForDescendants is true, so notices for row URIs
        // arrive too.
        resolver.registerContentObserver(DeviceTable.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        // An insert sends its notice with the new row's URI rather than the table URI.
        Uri row = resolver.insert(DeviceTable.CONTENT_URI, device("a"));
        resolver.update(DeviceTable.CONTENT_URI, device("b"), null, null);
        // No row has id 9, so this update changes nothing; the second delete below finds the table
        // already empty.
        resolver.update(DeviceTable.CONTENT_URI, device("c"), DeviceTable._ID + " = ?", new String[] {"9"});
        resolver.bulkInsert(DeviceTable.CONTENT_URI, new ContentValues[] {device("d")});
        resolver.delete(DeviceTable.CONTENT_URI, null, null);
        resolver.delete(DeviceTable.CONTENT_URI, null, null);

        // No notice for an update or delete that changed no row.
        assertArrayEquals(new Uri[] {row, DeviceTable.CONTENT_URI, DeviceTable.CONTENT_URI, DeviceTable.CONTENT_URI},
                changes.toArray());
    }

    @Test
    public void errorPaths() {
        // Inserting empty values is expected to raise SQLException rather than add a row of NULLs.
        assertThrows(SQLException.class, () -> resolver.insert(DeviceTable.CONTENT_URI, new ContentValues()));

        // For an unknown path, bulkInsert returns -1 instead of throwing as getType does.
        assertEquals(-1, resolver.bulkInsert(Uri.parse("content://" + UserDataMeta.AUTHORIY + "/other_table"),
                new ContentValues[] {device("a")}));

        // A row that breaks a constraint rolls the whole batch back, the clearing of the table included.
        insertDevices("old");
        ContentValues first = device("a");
        // Both rows are given the explicit _ID 9, so the second breaks the primary key.
        first.put(DeviceTable._ID, 9);
        ContentValues clash = device("b");
        clash.put(DeviceTable._ID, 9);
        assertThrows(SQLException.class, () -> resolver.bulkInsert(DeviceTable.CONTENT_URI,
                new ContentValues[] {first, clash}));
        assertEquals(List.of("old"), names(DeviceTable.CONTENT_URI, null));
    }
}
