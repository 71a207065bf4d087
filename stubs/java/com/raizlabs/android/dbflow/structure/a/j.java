// Stands in for DBFlow's cursor (com.raizlabs.android.dbflow.structure.a.j): values by column name.
package com.raizlabs.android.dbflow.structure.a;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class j extends CursorWrapper {
    public j(Cursor cursor) {
        super(cursor);
    }

    public String a(String column) {
        return getString(getColumnIndexOrThrow(column));
    }

    public int b(String column) {
        return getInt(getColumnIndexOrThrow(column));
    }

    public long c(String column) {
        return getLong(getColumnIndexOrThrow(column));
    }
}
