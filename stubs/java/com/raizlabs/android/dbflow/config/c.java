// Stands in for DBFlow's database definition (com.raizlabs.android.dbflow.config.c): an SQLite
// database whose tables are made by the model adapters registered with it.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.f;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class c {
    private final Map<Class<?>, f> adapters = new LinkedHashMap<>();
    private final SQLiteOpenHelper helper;
    private i database;

    /** The database file name at version, opened on first use. */
    protected c(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db);
            }
        };
    }

    /** Registers adapter for its model class; its table is made when the database opens. */
    protected final void addAdapter(f adapter) {
        adapters.put(adapter.o(), adapter);
    }

    /** The adapter registered for the model class. */
    public final f getAdapter(Class<?> model) {
        f adapter = adapters.get(model);
        if (adapter == null) throw new IllegalArgumentException("No adapter for " + model);
        return adapter;
    }

    /** The open database; the first call opens it and makes the missing tables. */
    public final synchronized i getDatabase() {
        if (database == null) database = new i(helper.getWritableDatabase(), this);
        return database;
    }

    public final synchronized void close() {
        helper.close();
        database = null;
    }

    private void createTables(SQLiteDatabase db) {
        for (f adapter : adapters.values()) db.execSQL(adapter.i());
    }
}
