/*
 * Maps FbTabModel objects to a two-column SQLite table keyed by position, storing the FbTab enum
 * in the tab column as its constant name. Each short-named override casts its untyped model to
 * FbTabModel and forwards it to a typed method. On write, a null tab becomes a null value and any
 * other tab becomes name(). On read, valueOf turns the stored text back into the constant; text
 * that no longer matches a constant yields a null tab.
 */
package nl.quadario.flash.dbflow;

import com.raizlabs.android.dbflow.f.a.a.a_2;
import com.raizlabs.android.dbflow.f.a.a.b_2;
import com.raizlabs.android.dbflow.f.a.a.c;
import com.raizlabs.android.dbflow.f.a.o;
import com.raizlabs.android.dbflow.f.a.q;
import com.raizlabs.android.dbflow.f.a.r;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.f;
import nl.quadario.flash.facebook.FbTab;

public final class FbTabModelAdapter extends f {
    public static final b_2<Integer> POSITION = new b_2<>(FbTabModel.class, "position");

    /**
     * Declared with String for the stored form and FbTab for the model form, which matches the
     * TEXT column holding the enum name.
     */
    public static final c<String, FbTab> TAB = new c<>(FbTabModel.class, "tab");

    public static final a_2[] ALL_COLUMN_PROPERTIES = new a_2[]{POSITION, TAB};

    @Override
    public Object a() {
        return createModel();
    }

    @Override
    public void a(g statement, Object model) {
        bindToUpdateStatement(statement, (FbTabModel) model);
    }

    @Override
    public void a(g statement, Object model, int start) {
        bindToStatementAt(statement, (FbTabModel) model, start);
    }

    @Override
    public void a(j cursor, Object model) {
        loadFromCursor(cursor, (FbTabModel) model);
    }

    @Override
    public o b(Object model) {
        return getPrimaryCondition((FbTabModel) model);
    }

    @Override
    public void b(g statement, Object model) {
        bindToDeleteStatement(statement, (FbTabModel) model);
    }

    @Override
    public boolean e(Object model, i wrapper) {
        return deleteExisting((FbTabModel) model, wrapper);
    }

    public FbTabModelAdapter(com.raizlabs.android.dbflow.config.c databaseHolder) {
      super(databaseHolder);
    }

    @Override
    public final Class<FbTabModel> o() {
      return FbTabModel.class;
    }

    @Override
    public final String b() {
      return "`FbTabModel`";
    }

    public final FbTabModel createModel() {
        return new FbTabModel();
    }

    @Override
    public final String i() {
      // The key has no ON CONFLICT clause, so an insert with a position that already exists
      // follows SQLite's default ABORT rule and fails, instead of replacing the row.
      return "CREATE TABLE IF NOT EXISTS `FbTabModel`(`position` INTEGER, `tab` TEXT, PRIMARY KEY(`position`))";
    }

    @Override
    public final String k() {
      return "INSERT INTO `FbTabModel`(`position`,`tab`) VALUES (?,?)";
    }

    @Override
    public final String l() {
      return "UPDATE `FbTabModel` SET `position`=?,`tab`=? WHERE `position`=?";
    }

    @Override
    public final String m() {
      return "DELETE FROM `FbTabModel` WHERE `position`=?";
    }

    public final void bindToStatementAt(g statement, FbTabModel model, int start) {
      statement.a(start + 1, model.getPosition());
      // The null check keeps name() from being called on a missing tab. A tab constant named X is
      // stored as the text "X".
      statement.b(start + 2, model.getTab() != null ? model.getTab().name() : null);
    }

    public final void bindToUpdateStatement(g statement, FbTabModel model) {
      statement.a(1 , model.getPosition());
      statement.b(2 , model.getTab() != null ? model.getTab().name() : null);
      // The third placeholder is the `WHERE position=?`, so the update targets the row with the
      // model's current position.
      statement.a(3 , model.getPosition());
    }

    public final void bindToDeleteStatement(g statement, FbTabModel model) {
        statement.a(1 , model.getPosition());
    }

    public final void loadFromCursor(j cursor, FbTabModel model) {
      model.setPosition(cursor.b("position"));
      int index_tab= cursor.getColumnIndex("tab");
      // The tab is set only when the column index is not -1 and its value is not null; otherwise
      // the model's tab keeps whatever value it had.
      if(index_tab != -1 && !cursor.isNull(index_tab)) {
        try {
          // A stored name that matches no FbTab constant makes valueOf throw
          // IllegalArgumentException, which is caught below so the row still loads, with a null
          // tab.
          model.setTab(FbTab.valueOf(cursor.getString(index_tab)));
        } catch (IllegalArgumentException e) {
          model.setTab((FbTab)null);
        }
      }
    }

    /**
     * Deletes the FbTabModel row whose position equals the model's, using the condition from
     * getPrimaryCondition and the given wrapper.
     */
    public final boolean deleteExisting(FbTabModel model, i wrapper) {
      return r.b()
      .a(FbTabModel.class)
      .a(new q[]{getPrimaryCondition(model)})
      .c(wrapper);
    }

    public final o getPrimaryCondition(FbTabModel model) {
      o clause = o.h();
      // The int position is boxed to Integer to build the equality condition on POSITION.
      clause.a(POSITION.a(Integer.valueOf(model.getPosition())));
      return clause;
    }
  }
