// Stands in for DBFlow's property (com.raizlabs.android.dbflow.f.a.a.b_2): a typed column.
package com.raizlabs.android.dbflow.f.a.a;

import com.raizlabs.android.dbflow.f.a.q;
import java.util.Collections;
import java.util.List;

public class b_2<T> extends a_2 {
    public b_2(Class<?> table, String column) {
        super(table, column);
    }

    /** The condition that this column equals value (bound as a parameter), or is null. */
    public q a(T value) {
        String sql = "`" + getColumn() + "`" + (value == null ? " IS NULL" : "=?");
        List<String> args = value == null
                ? Collections.<String>emptyList() : Collections.singletonList(String.valueOf(value));
        return new q() {
            @Override
            public String sql() {
                return sql;
            }

            @Override
            public List<String> args() {
                return args;
            }
        };
    }
}
