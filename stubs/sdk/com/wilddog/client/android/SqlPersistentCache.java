// Stand-in for the realtime-database client (com.wilddog.client): a database's on-disk cache, an
// SQLite database named after the cache id. The app never turns persistence on, so nothing reads or
// writes it.
package com.wilddog.client.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wilddog.client.core.PersistentCache;

public class SqlPersistentCache extends SQLiteOpenHelper implements PersistentCache {

    public SqlPersistentCache(Context context, com.wilddog.client.core.Context wilddogContext, String cacheId) {
        super(context, cacheId, null, 1);
        getWritableDatabase();
    }

    /**
     * Makes no tables, unlike the real cache, which sets up its tables when the database is
     * created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
