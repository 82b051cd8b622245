/*
 * SQLiteOpenHelper calls these hooks to build the PHONE_CONTACTS table on first open and to
 * rebuild it when the version rises.
 */
package com.belnodor.findmylocation.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhoneContactsDbHelper extends SQLiteOpenHelper {
    public PhoneContactsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // slno autoincrements, and time, name, phone and ping are required text columns.
        String create_stmnt = "create table PHONE_CONTACTS (slno integer primary key autoincrement, time text not null, name text not null, phone text not null, ping text not null);";
        db.execSQL(create_stmnt);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all stored rows and rebuild the table empty.
        db.execSQL("DROP TABLE IF EXISTS PHONE_CONTACTS");
        onCreate(db);
    }
}
