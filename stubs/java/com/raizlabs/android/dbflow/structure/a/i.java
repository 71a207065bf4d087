// Stands in for DBFlow's database wrapper (com.raizlabs.android.dbflow.structure.a.i).
package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteDatabase;
import com.raizlabs.android.dbflow.config.c;

public final class i {
    private final SQLiteDatabase database;
    private final c definition;

    public i(SQLiteDatabase database, c definition) {
        this.database = database;
        this.definition = definition;
    }

    /** The database definition this database belongs to, which knows the adapters. */
    public c getDefinition() {
        return definition;
    }

    /** A statement of sql, to bind and run. */
    public g compile(String sql) {
        return new g(database.compileStatement(sql));
    }

    /** The rows sql selects, with args bound to its '?' in order. */
    public j query(String sql, String[] args) {
        return new j(database.rawQuery(sql, args));
    }
}
