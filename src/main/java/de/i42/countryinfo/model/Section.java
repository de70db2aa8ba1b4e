/*
 * Maps a section to the Section table through ActiveAndroid, with server id, name, sort order,
 * icon and color. Bricks point to a section through their section column, which bricks() reads
 * back. Each constructor sets only the fields it takes, leaving the rest at their Java defaults.
 */
package de.i42.countryinfo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Section")
public class Section extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_ID = "server_id";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_NAME = "name";

    @SuppressWarnings("unused")
    public static final String COLUMN_SORT = "sort";

    @SuppressWarnings("unused")
    public static final String COLUMN_ICON = "icon";

    @SuppressWarnings("unused")
    public static final String COLUMN_COLOR = "color";

    @SuppressWarnings("unused")
    public static final String COLUMN_DELETED = "deleted";

    @Column(name = COLUMN_ID)
    public int serverId;

    @Column(name = COLUMN_NAME)
    public String name;

    /**
     * SectionDAO orders sections by this value, so lower numbers come first.
     */
    @Column(name = COLUMN_SORT)
    public int sort;

    @Column(name = COLUMN_ICON)
    public String icon;

    @Column(name = COLUMN_COLOR)
    public String color;

    @Column(name = COLUMN_DELETED)
    public long deleted;

    /**
     * Bricks whose section column refers to this row.
     */
    public List<Brick> bricks() {
        // Matches on this row's local id, so the section has to be saved first; each call runs a
        // new query.
        return getMany(Brick.class, Brick.COLUMN_SECTION);
    }

    public Section() {
    }

    public Section(int serverId, String name) {
        this.serverId = serverId;
        this.name = name;
    }

    public Section(int serverId, String name, int sort) {
        this.serverId = serverId;
        this.name = name;
        this.sort = sort;
    }

    public Section(int serverId, String name, int sort, long deleted) {
        this.serverId = serverId;
        this.name = name;
        this.sort = sort;
        this.deleted = deleted;
    }
}
