// Stands in for DBFlow's statement (com.raizlabs.android.dbflow.structure.a.g).
package com.raizlabs.android.dbflow.structure.a;

import android.database.sqlite.SQLiteStatement;

public final class g implements AutoCloseable {
    private final SQLiteStatement statement;

    public g(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    /** Binds value, or null when it is null. */
    public void b(int index, String value) {
        if (value == null) statement.bindNull(index);
        else statement.bindString(index, value);
    }

    /** Runs an INSERT; the new row id. */
    public long executeInsert() {
        return statement.executeInsert();
    }

    /** Runs an UPDATE or DELETE; the number of rows changed. */
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void close() {
        statement.close();
    }
}
