// Stands in for DBFlow's condition group (com.raizlabs.android.dbflow.f.a.o): conditions joined by AND.
package com.raizlabs.android.dbflow.f.a;

import java.util.ArrayList;
import java.util.List;

public final class o implements q {
    private final List<q> conditions = new ArrayList<>();

    /** An empty group, which every row meets. */
    public static o h() {
        return new o();
    }

    /** Adds condition with AND. */
    public o a(q condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String sql() {
        if (conditions.isEmpty()) return "1";
        StringBuilder sql = new StringBuilder();
        for (q condition : conditions) {
            if (sql.length() > 0) sql.append(" AND ");
            sql.append('(').append(condition.sql()).append(')');
        }
        return sql.toString();
    }

    @Override
    public List<String> args() {
        List<String> args = new ArrayList<>();
        for (q condition : conditions) args.addAll(condition.args());
        return args;
    }
}
