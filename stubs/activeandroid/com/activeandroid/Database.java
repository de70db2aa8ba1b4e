// Stands in for ActiveAndroid's internals (no registry serves ActiveAndroid): holds the open
// SQLiteDatabase, creates a Model class's table and indexes from its annotations when the class is
// first used, and turns Model fields into column values and rows back into Models.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Database {

    private static SQLiteDatabase database;

    /** Model classes whose table exists in the open database. */
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private Database() {
    }

    static void open(Context context, String name) {
        if (database != null) {
            database.close();
        }
        createdTables.clear();
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // Needed for the ON DELETE actions of the reference columns.
        database.setForeignKeyConstraintsEnabled(true);
    }

    static SQLiteDatabase get() {
        return database;
    }

    /**
     * The table name of the Model class; creates the table when the class is first used.
     */
    public static String table(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        if (createdTables.contains(type)) {
            return name;
        }
        // Tables are created here on the first use of each Model class, whereas ActiveAndroid
        // itself creates the tables of all its models when the database is first created during
        // initialize.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY");
        List<String> indexed = new ArrayList<>();
        for (Field field : columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(column.name());
            if (Model.class.isAssignableFrom(fieldType)) {
                // A reference is stored as the referenced row's id.
                String referenced = table(fieldType.asSubclass(Model.class));
                sql.append(" INTEGER REFERENCES ").append(referenced).append("(Id) ON DELETE ").append(column.onDelete().toSql());
            } else if (fieldType == int.class || fieldType == long.class) {
                sql.append(" INTEGER");
            } else if (fieldType == double.class) {
                sql.append(" REAL");
            } else {
                sql.append(" TEXT");
            }
            if (column.index()) {
                indexed.add(column.name());
            }
        }
        database.execSQL(sql.append(')').toString());
        for (String column : indexed) {
            database.execSQL("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column + " ON " + name + " (" + column + ")");
        }
        // A table created inside a transaction is gone again if the transaction rolls back.
        if (!database.inTransaction()) {
            createdTables.add(type);
        }
        return name;
    }

    /**
     * Runs a SELECT and builds one model per row; only the columns the row holds are filled.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, final Object[] args) {
        Cursor cursor = database.rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    query.bindNull(i + 1);
                } else if (arg instanceof Double || arg instanceof Float) {
                    query.bindDouble(i + 1, ((Number) arg).doubleValue());
                } else if (arg instanceof Number) {
                    query.bindLong(i + 1, ((Number) arg).longValue());
                } else {
                    query.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                models.add(fromRow(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Runs a statement that returns no rows, e.g. a DELETE.
     */
    public static void execute(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(model.getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Model) {
                values.put(name, ((Model) value).getId());
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static <T extends Model> T fromRow(Class<T> type, Cursor cursor) {
        try {
            // Each row gives a new instance here, while ActiveAndroid keeps an entity cache and
            // can hand back the object it already loaded for that id.
            T model = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                if (name.equalsIgnoreCase("Id")) {
                    model.id = cursor.getLong(i);
                    continue;
                }
                for (Field field : columnFields(type)) {
                    if (!field.getAnnotation(Column.class).name().equalsIgnoreCase(name)) {
                        continue;
                    }
                    Class<?> fieldType = field.getType();
                    if (Model.class.isAssignableFrom(fieldType)) {
                        field.set(model, cursor.isNull(i) ? null : load(fieldType.asSubclass(Model.class), cursor.getLong(i)));
                    } else if (fieldType == int.class) {
                        field.setInt(model, cursor.getInt(i));
                    } else if (fieldType == long.class) {
                        field.setLong(model, cursor.getLong(i));
                    } else if (fieldType == double.class) {
                        field.setDouble(model, cursor.getDouble(i));
                    } else {
                        field.set(model, cursor.getString(i));
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = query(type, "SELECT * FROM " + table(type) + " WHERE Id = ?", new Object[]{id});
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
