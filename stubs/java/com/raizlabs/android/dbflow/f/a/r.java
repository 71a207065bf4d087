// Stands in for DBFlow's query builder (com.raizlabs.android.dbflow.f.a.r), for deletes:
// r.b().a(ModelClass).a(conditions).c(database) deletes the rows where the conditions hold.
package com.raizlabs.android.dbflow.f.a;

import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import java.util.List;

public final class r {
    private final o where = o.h();
    private Class<?> model;

    /** A delete. */
    public static r b() {
        return new r();
    }

    /** From the table of the model class. */
    public r a(Class<?> model) {
        this.model = model;
        return this;
    }

    /** Where all conditions hold. */
    public r a(q... conditions) {
        for (q condition : conditions) where.a(condition);
        return this;
    }

    /** Runs it on database; true if a row was deleted. */
    public boolean c(i database) {
        String table = database.getDefinition().getAdapter(model).b();
        try (g statement = database.compile("DELETE FROM " + table + " WHERE " + where.sql())) {
            List<String> args = where.args();
            for (int n = 0; n < args.size(); n++) statement.b(n + 1, args.get(n));
            return statement.executeUpdateDelete() > 0;
        }
    }
}
