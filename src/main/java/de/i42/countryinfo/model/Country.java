/*
 * Maps a country to the Country table through ActiveAndroid. Bricks are tied to it through
 * CountryBrick rows, and list adapters display its name because toString returns it.
 */
package de.i42.countryinfo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Country")
public class Country extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_ID = "server_id";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_NAME = "name";

    @SuppressWarnings("unused")
    public static final String COLUMN_DELETED = "deleted";

    /**
     * This is the server id: preference selections and the IN clauses in CountryDAO compare
     * against this column, not the local row id.
     */
    @Column(name = COLUMN_ID)
    public int serverId;

    @Column(name = COLUMN_NAME)
    public String name;

    @Column(name = COLUMN_DELETED)
    public long deleted;

    public Country() {
    }

    public Country(int serverId, String name) {
        this.serverId = serverId;
        this.name = name;
    }

    public Country(int serverId, String name, long deleted) {
        this.serverId = serverId;
        this.name = name;
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
