// Stands in for ActiveAndroid's Delete (no registry serves ActiveAndroid): starts a DELETE of the
// from() table's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, null);
    }
}
