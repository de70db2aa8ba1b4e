/*
 * Generic ActiveAndroid access for one model class, given to the constructor, that the concrete
 * DAOs reuse. Each method builds a Select or Delete on that class. Sorting, lookup by server id
 * and clearing the table are shared here; filtered queries stay in the subclasses.
 */
package de.i42.countryinfo.model.dao.base;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public abstract class ActiveRecordDaoImpl<T extends Model> implements BaseDao {

    /**
     * Table that every query and delete in this class targets.
     */
    private Class<? extends Model> instanceType;

    public ActiveRecordDaoImpl(Class<? extends Model> instanceType) {
        this.instanceType = instanceType;
    }

    @Override
    public List<T> findAll() {
        return new Select()
                .from(instanceType)
                .execute();
    }

    @Override
    public List<T> findAllSortedByColumn(String column) {
        return new Select()
                .from(instanceType)
                .orderBy(column)
                .execute();
    }

    @Override
    public List<T> findAllSortedByColumn(String column, Boolean ascending) {
        // Builds the ORDER BY clause from the column and the direction flag.
        return new Select()
                .from(instanceType)
                .orderBy(formatAscendingForColumn(column, ascending))
                .execute();
    }

    /**
     * Matches the server_id column, not the local row id, and executeSingle returns the first
     * match or null when none is found.
     */
    @Override
    public T findById(int id) {
        return new Select()
                .from(instanceType)
                .where("server_id = ?", id)
                .executeSingle();
    }

    @Override
    public void deleteAll() {
        // Removes all rows of the table; the subclasses' imports call it inside their transaction.
        new Delete()
                .from(instanceType)
                .execute();
    }

    private String formatAscendingForColumn(String column, Boolean ascending) {
        // Example: ("sort", true) gives "sort ASC" and ("sort", false) gives "sort DESC"; a null
        // flag throws NullPointerException on unboxing.
        return ascending ? column + " ASC" : column + " DESC";
    }
}
