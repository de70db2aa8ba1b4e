// Stands in for ActiveAndroid's From (no registry serves ActiveAndroid): the table, joins, conditions
// and order of a Select or Delete; execute runs it.
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    /** null for a Delete. */
    private final Select select;
    private final StringBuilder joins = new StringBuilder();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, Select select) {
        this.type = type;
        this.select = select;
    }

    public Join innerJoin(Class<? extends Model> type) {
        return new Join(this, type);
    }

    From join(String sql) {
        joins.append(' ').append(sql);
        return this;
    }

    /**
     * Adds a condition; each ? takes the next argument. A further where or and is joined with AND.
     */
    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(arguments, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The rows of a Select; a Delete removes its rows and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Database.table(type);
        String conditions = where.length() > 0 ? " WHERE " + where : "";
        if (select == null) {
            Database.execute("DELETE FROM " + table + conditions, arguments.toArray());
            return null;
        }
        String order = orderBy != null ? " ORDER BY " + orderBy : "";
        return Database.query((Class<T>) type, select.toSql(table) + " FROM " + table + joins + conditions + order, arguments.toArray());
    }

    /**
     * The first row of a Select, or null when there is none.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
