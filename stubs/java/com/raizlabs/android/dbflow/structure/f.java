// Stands in for DBFlow's model adapter (com.raizlabs.android.dbflow.structure.f): the SQL and
// binders of one model's table, and the insert, update, delete and load built on them.
package com.raizlabs.android.dbflow.structure;

import android.database.sqlite.SQLiteConstraintException;
import com.raizlabs.android.dbflow.config.c;
import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import java.util.ArrayList;
import java.util.List;

public abstract class f {
    private final c definition;

    public f(c definition) {
        this.definition = definition;
    }

    /** A new, empty model. */
    public abstract Object a();

    /** Binds the UPDATE l(): the new values, then the current key. */
    public abstract void a(g statement, Object model);

    /** Binds the INSERT k() from slot start + 1. */
    public abstract void a(g statement, Object model, int start);

    /** Reads the cursor's current row into model. */
    public abstract void a(j cursor, Object model);

    /** The condition that selects model's row by its key. */
    public abstract o b(Object model);

    /** Binds the DELETE m(). */
    public abstract void b(g statement, Object model);

    /** Deletes model's row through the query builder; true if there was one. */
    public abstract boolean e(Object model, i database);

    /** The model class. */
    public abstract Class<?> o();

    /** The table name. */
    public abstract String b();

    /** CREATE TABLE. */
    public abstract String i();

    /** INSERT. */
    public abstract String k();

    /** UPDATE. */
    public abstract String l();

    /** DELETE. */
    public abstract String m();

    /** Inserts model as a new row; its row id, or -1 when a constraint refuses it. */
    public final long insert(Object model) {
        try (g statement = database().compile(k())) {
            a(statement, model, 0);
            return statement.executeInsert();
        } catch (SQLiteConstraintException e) {
            return -1;
        }
    }

    /** Rewrites the row with model's key; true if there was one. */
    public final boolean update(Object model) {
        try (g statement = database().compile(l())) {
            a(statement, model);
            return statement.executeUpdateDelete() > 0;
        }
    }

    /** Deletes the row with model's key; true if there was one. */
    public final boolean delete(Object model) {
        try (g statement = database().compile(m())) {
            b(statement, model);
            return statement.executeUpdateDelete() > 0;
        }
    }

    /** New models of the rows where condition holds (all rows for o.h()). */
    @SuppressWarnings("unchecked")
    public final <M> List<M> query(q condition) {
        List<M> models = new ArrayList<>();
        String sql = "SELECT * FROM " + b() + " WHERE " + condition.sql();
        try (j cursor = database().query(sql, condition.args().toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                Object model = a();
                a(cursor, model);
                models.add((M) model);
            }
        }
        return models;
    }

    /** A new model of the stored row with model's key, or null if there is none. */
    public final <M> M load(M model) {
        List<M> found = query(b(model));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The database this adapter's table lives in. */
    public final i database() {
        return definition.getDatabase();
    }
}
