/*
 * Context wrapper that moves database files to RTConstant.FILE_DIR + "db/", creating the directory
 * on demand. deleteDatabase resolves the same path, so opening and deleting a database by name act
 * on the same file.
 */
package com.gensee.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.common.RTConstant;

import java.io.File;

/**
 * 把数据库放到 SDK 自己的目录 RTConstant.FILE_DIR/db/ 下
 */
public class DatabaseContext extends ContextWrapper {

    private static final String DB_DIR = RTConstant.FILE_DIR + "db/";

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(DB_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
    }
}
