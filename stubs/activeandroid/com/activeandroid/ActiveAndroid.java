// Stands in for ActiveAndroid's entry point (no registry serves ActiveAndroid): opens the database and
// wraps SQLiteDatabase's transactions.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database of that name for the context; a second call closes the first
     * database and opens the one of the new context.
     */
    public static void initialize(Context context, String dbName) {
        Database.open(context, dbName);
    }

    public static void beginTransaction() {
        Database.get().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Database.get().setTransactionSuccessful();
    }

    /**
     * Commits when setTransactionSuccessful was called, otherwise rolls back.
     */
    public static void endTransaction() {
        Database.get().endTransaction();
    }
}
