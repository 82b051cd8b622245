package com.belnodor.findmylocation.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    PhoneContactsDbHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Opens database version 1 right away, creating the table on first use.
     */
    public DatabaseManager(Context context) {
        dbHelper = new PhoneContactsDbHelper(context, "MY_DATABASE", null, 1);
        database = dbHelper.getWritableDatabase();
    }

    // Reopens the database before running the given statement
    public void executeSql(String stmnt) {
        // Errors are printed and rethrown, so callers can tell that the statement did not run.
        try {
            if(database.isOpen()){
                database.close();
            }
            database = dbHelper.getWritableDatabase();
            database.execSQL(stmnt);
        }catch(Exception e){
            System.out.println("DATABASE ERROR " +e);
            throw e;
        }

    }
}
