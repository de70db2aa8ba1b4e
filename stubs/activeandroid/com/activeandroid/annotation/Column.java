// Stands in for ActiveAndroid's @Column (no registry serves ActiveAndroid): marks a Model field as a
// table column; index adds an index, onDelete is the action of a column that refers to another Model.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean index() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    enum ForeignKeyAction {
        NO_ACTION, SET_NULL, CASCADE;

        /** The SQL words of the action, e.g. SET_NULL gives "SET NULL". */
        public String toSql() {
            return name().replace('_', ' ');
        }
    }
}
