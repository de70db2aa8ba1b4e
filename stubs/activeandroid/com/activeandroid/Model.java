// Stands in for ActiveAndroid's Model (no registry serves ActiveAndroid): a row of the table named by
// the subclass's @Table, with the row id in the column Id.
package com.activeandroid;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    /** Row id, null until the model is saved; set by Database when a row is read. */
    Long id;

    public final Long getId() {
        return id;
    }

    /**
     * Inserts the row when the model has no id yet, otherwise updates it; returns the row id.
     */
    public final Long save() {
        String table = Database.table(getClass());
        if (id == null) {
            id = Database.get().insertOrThrow(table, null, Database.values(this));
        } else {
            Database.get().update(table, Database.values(this), "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public final void delete() {
        Database.get().delete(Database.table(getClass()), "Id = ?", new String[]{id.toString()});
    }

    /**
     * The rows of type whose column foreignKey refers to this row.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select()
                .from(type)
                .where(Database.table(type) + "." + foreignKey + " = ?", getId())
                .execute();
    }
}
