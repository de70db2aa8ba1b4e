/*
 * Contract for reading, sorting, looking up by id and clearing all stored rows of one
 * ActiveAndroid model type.
 */
package de.i42.countryinfo.model.dao.base;

import com.activeandroid.Model;

import java.util.List;

public interface BaseDao<T extends Model> {

    List<T> findAll();
    List<T> findAllSortedByColumn(String column);
    List<T> findAllSortedByColumn(String column, Boolean ascending);
    T findById(int id);
    void deleteAll();
}
