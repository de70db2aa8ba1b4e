/*
 * Maps a topic to the Topic table through ActiveAndroid, with server id, name, sort, icon and
 * color. Bricks refer to it through their topic column, read back by bricks(). It has only the
 * implicit no-argument constructor, so callers fill the public fields directly.
 */
package de.i42.countryinfo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Topic")
public class Topic extends Model {
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_ID = "server_id";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_NAME = "name";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_SORT = "sort";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_ICON = "icon";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_COLOR = "color";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String COLUMN_DELETED = "deleted";

    @Column(name = COLUMN_ID)
    public int serverId;

    @Column(name = COLUMN_NAME)
    public String name;

    @Column(name = COLUMN_SORT)
    public int sort;

    @Column(name = COLUMN_ICON)
    public String icon;

    @Column(name = COLUMN_COLOR)
    public String color;

    @Column(name = COLUMN_DELETED)
    public long deleted;

    /**
     * Bricks whose topic column refers to this row.
     */
    public List<Brick> bricks() {
        // Matches on this topic's local id, so the topic must be saved first; each call queries
        // again.
        return getMany(Brick.class, Brick.COLUMN_TOPIC);
    }

    @Override
    public String toString() {
        // Adapters such as ArrayAdapter show this name for each topic row.
        return this.name;
    }
}
