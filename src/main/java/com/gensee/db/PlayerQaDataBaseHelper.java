/*
 * Opening it creates an empty database file at version 1. onCreate and onUpgrade do nothing, so
 * raising DB_VERSION would run no migration on an existing file.
 */
package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 问答库 GsPlayerQa.db，表由 PlayerQaDataBaseManager 自己建
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "GsPlayerQa.db";
    private static final int DB_VERSION = 1;

    public PlayerQaDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
