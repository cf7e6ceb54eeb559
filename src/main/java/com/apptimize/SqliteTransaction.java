/*
 * Wraps one SQLite transaction: the constructor opens it on the helper's writable database, and
 * each read passes that database to the helper. end finishes the transaction, and under
 * SQLiteDatabase rules its changes are kept only if markSuccessful was called first, otherwise
 * they are rolled back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class SqliteTransaction implements EventStoreTransaction
{
    protected SQLiteDatabase database;
    final DatabaseHelper helper;

    public SqliteTransaction(DatabaseHelper helper)
    {
        this.helper = helper;
        this.database = helper.getWritableDatabase();
        this.database.beginTransaction();
    }

    @Override
    public void markSuccessful()
    {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void end()
    {
        try
        {
            this.database.endTransaction();
        }
        finally
        {
            // The database is set to null even if endTransaction throws; after end, markSuccessful
            // and end throw NullPointerException and reads hand the helper a null database.
            this.database = null;
        }
    }

    @Override
    public String getString(final String key)
    {
        return this.helper.getString(this.database, key);
    }

    @Override
    public List<JSONObject> getEvents()
    {
        return this.helper.readEvents(this.database);
    }

    @Override
    public int getCount()
    {
        return this.helper.countEvents(this.database);
    }

    @Override
    public JSONObject getSummary()
    {
        return this.helper.getSummary(this.database);
    }
}
