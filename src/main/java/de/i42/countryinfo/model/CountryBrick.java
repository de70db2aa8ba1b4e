/*
 * Join table linking countries to bricks, one pair per row; deleting either referenced row deletes
 * the link too, as both columns cascade.
 */
package de.i42.countryinfo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "CountryBrick")
public class CountryBrick extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_COUNTRY = "country";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_BRICK = "brick";

    @Column(name = COLUMN_COUNTRY, onDelete = Column.ForeignKeyAction.CASCADE)
    public Country country;

    @Column(name = COLUMN_BRICK, onDelete = Column.ForeignKeyAction.CASCADE)
    public Brick brick;
}
