// Stands in for ActiveAndroid's Join (no registry serves ActiveAndroid): an INNER JOIN waiting for its
// ON condition.
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

public final class Join {

    private final From from;
    private final Class<? extends Model> type;

    Join(From from, Class<? extends Model> type) {
        this.from = from;
        this.type = type;
    }

    public From on(String condition) {
        return from.join("INNER JOIN " + Database.table(type) + " ON " + condition);
    }
}
