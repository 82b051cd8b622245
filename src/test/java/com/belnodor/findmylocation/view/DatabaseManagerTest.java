/*
 * Checks DatabaseManager against a Robolectric application context: a valid insert through
 * executeSql can be read back from its database field, and a failing statement is both printed to
 * standard output and rethrown, leaving the table empty.
 */
package com.belnodor.findmylocation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void insertedContactIsReadBack() {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        manager.executeSql("insert into PHONE_CONTACTS (time, name, phone, ping) values ('10:00', 'Ann', '555', '1')");

        try (Cursor cursor = manager.database.rawQuery("select slno, name, phone from PHONE_CONTACTS", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // slno is not in the insert, so the database fills it, and the only row of the table
            // gets 1.
            assertEquals(1, cursor.getInt(0));
            assertEquals("Ann", cursor.getString(1));
            assertEquals("555", cursor.getString(2));
        }
    }

    @Test
    public void badStatementIsPrintedAndThrown() {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so the printed error can be checked; the finally
        // block puts it back even when the test fails.
        System.setOut(new PrintStream(printed));
        try {
            // name is not null in the schema
            manager.executeSql("insert into PHONE_CONTACTS (time, phone, ping) values ('10:00', '555', '1')");
            // Reached only if no SQLException was thrown.
            fail();
        } catch (SQLException expected) {
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("DATABASE ERROR "));
        try (Cursor cursor = manager.database.rawQuery("select * from PHONE_CONTACTS", null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
