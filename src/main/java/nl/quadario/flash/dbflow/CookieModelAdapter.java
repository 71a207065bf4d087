/*
 * Maps CookieModel objects to a SQLite table with the columns id, name and cookie, and returns the
 * SQL text for its create, insert, update and delete statements as strings. Each short-named
 * override takes an untyped model, casts it to CookieModel and forwards it to a typed method, so
 * any other type throws ClassCastException. The bind methods pass field values at indexes that
 * match the `?` placeholders of those statements. loadFromCursor reads the same columns back by
 * name, and getPrimaryCondition builds the id-equality condition that deleteExisting uses.
 */
package nl.quadario.flash.dbflow;

import com.raizlabs.android.dbflow.config.c;
import com.raizlabs.android.dbflow.f.a.a.a_2;
import com.raizlabs.android.dbflow.f.a.a.b_2;
import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.f.a.r;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;

public final class CookieModelAdapter extends f {
    public static final b_2<Long> ID = new b_2<>(CookieModel.class, "id");

    public static final b_2<String> NAME = new b_2<>(CookieModel.class, "name");

    public static final b_2<String> COOKIE = new b_2<>(CookieModel.class, "cookie");

    /**
     * The same three columns, in the order they appear in the create and insert statements.
     */
    public static final a_2[] ALL_COLUMN_PROPERTIES = new a_2[]{ID, NAME, COOKIE};

    @Override
    public Object a() {
        return createModel();
    }

    @Override
    public void a(g statement, Object model) {
        bindToUpdateStatement(statement, (CookieModel) model);
    }

    @Override
    public void a(g statement, Object model, int start) {
        bindToStatementAt(statement, (CookieModel) model, start);
    }

    @Override
    public void a(j cursor, Object model) {
        loadFromCursor(cursor, (CookieModel) model);
    }

    @Override
    public o b(Object model) {
        return getPrimaryCondition((CookieModel) model);
    }

    @Override
    public void b(g statement, Object model) {
        bindToDeleteStatement(statement, (CookieModel) model);
    }

    @Override
    public boolean e(Object model, i wrapper) {
        return deleteExisting((CookieModel) model, wrapper);
    }

    public CookieModelAdapter(c databaseHolder) {
      super(databaseHolder);
    }

    @Override
    public final Class<CookieModel> o() {
      return CookieModel.class;
    }

    @Override
    public final String b() {
      return "`CookieModel`";
    }

    public final CookieModel createModel() {
        return new CookieModel();
    }

    @Override
    public final String i() {
      // With ON CONFLICT REPLACE on the key, inserting a row whose id already exists replaces the
      // old row instead of failing.
      return "CREATE TABLE IF NOT EXISTS `CookieModel`(`id` INTEGER, `name` TEXT, `cookie` TEXT, PRIMARY KEY(`id`) ON CONFLICT REPLACE)";
    }

    @Override
    public final String k() {
      return "INSERT INTO `CookieModel`(`id`,`name`,`cookie`) VALUES (?,?,?)";
    }

    @Override
    public final String l() {
      return "UPDATE `CookieModel` SET `id`=?,`name`=?,`cookie`=? WHERE `id`=?";
    }

    @Override
    public final String m() {
      return "DELETE FROM `CookieModel` WHERE `id`=?";
    }

    /**
     * Indexes are 1-based and shifted by start. With start 0, id, name and cookie go to
     * placeholders 1, 2 and 3 of the insert; a larger start places them after parameters that are
     * already bound.
     */
    public final void bindToStatementAt(g statement, CookieModel model, int start) {
      statement.a(start + 1, model.getId());
      statement.b(start + 2, model.getName());
      statement.b(start + 3, model.getCookie());
    }

    public final void bindToUpdateStatement(g statement, CookieModel model) {
      statement.a(1 , model.getId());
      statement.b(2 , model.getName());
      statement.b(3 , model.getCookie());
      // The fourth placeholder is the `WHERE id=?` of the update, so the row matched is the one
      // holding the model's current id.
      statement.a(4 , model.getId());
    }

    public final void bindToDeleteStatement(g statement, CookieModel model) {
        statement.a(1 , model.getId());
    }

    /**
     * Columns are found by name, so their order in the result does not matter.
     */
    public final void loadFromCursor(j cursor, CookieModel model) {
      model.setId(cursor.c("id"));
      model.setName(cursor.a("name"));
      model.setCookie(cursor.a("cookie"));
    }

    /**
     * Builds a delete on the CookieModel table, limits it with the primary-key condition and runs
     * it with the given wrapper; the boolean comes from that final call.
     */
    public final boolean deleteExisting(CookieModel model, i wrapper) {
      return r.b()
      .a(CookieModel.class)
      .a(new q[]{getPrimaryCondition(model)})
      .c(wrapper);
    }

    public final o getPrimaryCondition(CookieModel model) {
      o clause = o.h();
      // The primitive id is boxed to Long to build the equality condition on the ID property.
      clause.a(ID.a(Long.valueOf(model.getId())));
      return clause;
    }
  }
