// Stands in for DBFlow's property base (com.raizlabs.android.dbflow.f.a.a.a_2): a column of a model's table.
package com.raizlabs.android.dbflow.f.a.a;

public class a_2 {
    private final Class<?> table;
    private final String column;

    public a_2(Class<?> table, String column) {
        this.table = table;
        this.column = column;
    }

    public Class<?> getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }
}
