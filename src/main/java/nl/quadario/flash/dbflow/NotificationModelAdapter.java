/*
 * Maps NotificationModel objects to a SQLite table keyed by id, with two more integer columns,
 * epoch and epochIm. The adapter returns the SQL for create, insert, update and delete, and each
 * short-named override casts its untyped model and forwards it to a typed method. The bind methods
 * pass the three long values at the placeholder positions of those statements. loadFromCursor
 * reads them back by column name, and getPrimaryCondition supplies the id match used for deletes.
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

public final class NotificationModelAdapter extends f {
    public static final b_2<Long> ID = new b_2<>(NotificationModel.class, "id");

    public static final b_2<Long> EPOCH = new b_2<>(NotificationModel.class, "epoch");

    public static final b_2<Long> EPOCH_IM = new b_2<>(NotificationModel.class, "epochIm");

    /**
     * Listed in the same order as the table's columns: id, epoch, epochIm.
     */
    public static final a_2[] ALL_COLUMN_PROPERTIES = new a_2[]{ID, EPOCH, EPOCH_IM};

    @Override
    public Object a() {
        return createModel();
    }

    @Override
    public void a(g statement, Object model) {
        bindToUpdateStatement(statement, (NotificationModel) model);
    }

    @Override
    public void a(g statement, Object model, int start) {
        bindToStatementAt(statement, (NotificationModel) model, start);
    }

    @Override
    public void a(j cursor, Object model) {
        loadFromCursor(cursor, (NotificationModel) model);
    }

    @Override
    public o b(Object model) {
        return getPrimaryCondition((NotificationModel) model);
    }

    @Override
    public void b(g statement, Object model) {
        bindToDeleteStatement(statement, (NotificationModel) model);
    }

    @Override
    public boolean e(Object model, i wrapper) {
        return deleteExisting((NotificationModel) model, wrapper);
    }

    public NotificationModelAdapter(c databaseHolder) {
      super(databaseHolder);
    }

    @Override
    public final Class<NotificationModel> o() {
      return NotificationModel.class;
    }

    @Override
    public final String b() {
      return "`NotificationModel`";
    }

    public final NotificationModel createModel() {
        return new NotificationModel();
    }

    @Override
    public final String i() {
      // Because the key uses ON CONFLICT REPLACE, inserting an id that is already stored
      // overwrites that row's epoch and epochIm instead of raising an error.
      return "CREATE TABLE IF NOT EXISTS `NotificationModel`(`id` INTEGER, `epoch` INTEGER, `epochIm` INTEGER, PRIMARY KEY(`id`) ON CONFLICT REPLACE)";
    }

    @Override
    public final String k() {
      return "INSERT INTO `NotificationModel`(`id`,`epoch`,`epochIm`) VALUES (?,?,?)";
    }

    @Override
    public final String l() {
      return "UPDATE `NotificationModel` SET `id`=?,`epoch`=?,`epochIm`=? WHERE `id`=?";
    }

    @Override
    public final String m() {
      return "DELETE FROM `NotificationModel` WHERE `id`=?";
    }

    /**
     * All three values go through the same call at indexes start+1 to start+3. With start 0 they
     * fill the insert's placeholders in column order.
     */
    public final void bindToStatementAt(g statement, NotificationModel model, int start) {
      statement.a(start + 1, model.getId());
      statement.a(start + 2, model.getEpoch());
      statement.a(start + 3, model.getEpochIm());
    }

    public final void bindToUpdateStatement(g statement, NotificationModel model) {
      statement.a(1 , model.getId());
      statement.a(2 , model.getEpoch());
      statement.a(3 , model.getEpochIm());
      // The fourth placeholder is the update's `WHERE id=?`. The row is found by the model's
      // current id, and the SET clause writes that same id back.
      statement.a(4 , model.getId());
    }

    public final void bindToDeleteStatement(g statement, NotificationModel model) {
        statement.a(1 , model.getId());
    }

    public final void loadFromCursor(j cursor, NotificationModel model) {
      // Each column is read by name with the same call, so adding a column means adding a matching
      // read here and a bind above.
      model.setId(cursor.c("id"));
      model.setEpoch(cursor.c("epoch"));
      model.setEpochIm(cursor.c("epochIm"));
    }

    public final boolean deleteExisting(NotificationModel model, i wrapper) {
      // Builds a delete on the NotificationModel table filtered by the id condition and runs it
      // with the wrapper; its boolean result is returned unchanged.
      return r.b()
      .a(NotificationModel.class)
      .a(new q[]{getPrimaryCondition(model)})
      .c(wrapper);
    }

    public final o getPrimaryCondition(NotificationModel model) {
      o clause = o.h();
      // The id is boxed to Long so the ID property can build its equality condition.
      clause.a(ID.a(Long.valueOf(model.getId())));
      return clause;
    }
  }
