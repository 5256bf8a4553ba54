/*
 * Declares package-private fields for a database handle, schema version 3 and an initialized flag,
 * behind a private constructor.
 */
package com.tencent.qt.sns.db.base;

import android.database.sqlite.SQLiteDatabase;

public class CDoubiDBHelper {

    SQLiteDatabase database = null;
    int version = 3;
    boolean initialized = false;


    private CDoubiDBHelper ()
    {
    }
}
