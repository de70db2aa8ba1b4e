// Stands in for ActiveAndroid's Select (no registry serves ActiveAndroid): starts a SELECT over
// the given columns, or over all columns of the from() table when none are given.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    private final String[] columns;
    private boolean distinct;

    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, this);
    }

    String toSql(String table) {
        return "SELECT " + (distinct ? "DISTINCT " : "")
                + (columns.length == 0 ? table + ".*" : String.join(", ", columns));
    }
}
