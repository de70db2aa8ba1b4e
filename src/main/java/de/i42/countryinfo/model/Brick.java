/*
 * Maps one stored text block to the Brick table through ActiveAndroid, with an optional address
 * and coordinates. Its topic, section and subsection columns reference those tables and are set to
 * null when the referenced row is deleted, while links to countries live in CountryBrick. The DAOs
 * reuse the COLUMN constants to build query strings.
 */
package de.i42.countryinfo.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Brick")
public class Brick extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_ID = "server_id";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_TEXT = "text";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_TOPIC = "topic";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_SECTION = "section";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_SUBSECTION = "subsection";

    @SuppressWarnings("unused")
    public static final String COLUMN_ADDRESS = "address";

    @SuppressWarnings("unused")
    public static final String COLUMN_LATITUDE = "latitude";

    @SuppressWarnings("unused")
    public static final String COLUMN_LONGITUDE = "longitude";

    @SuppressWarnings("unused")
    public static final String COLUMN_DELETED = "deleted";

    /**
     * This is the id sent by the server, kept apart from the local row id that Model assigns, and
     * it is indexed for lookups.
     */
    @Column(name = COLUMN_ID, index = true)
    public int serverId;

    @Column(name = COLUMN_TEXT)
    public String text;

    @Column(name = COLUMN_TOPIC, onDelete = Column.ForeignKeyAction.SET_NULL, index = true)
    public Topic topic;

    @Column(name = COLUMN_SECTION, onDelete = Column.ForeignKeyAction.SET_NULL, index = true)
    public Section section;

    @Column(name = COLUMN_SUBSECTION, onDelete = Column.ForeignKeyAction.SET_NULL, index = true)
    public Subsection subsection;

    @Column(name = COLUMN_ADDRESS)
    public String address;

    /**
     * Stays 0 when the imported entry has no lat value.
     */
    @Column(name = COLUMN_LATITUDE)
    public double latitude;

    @Column(name = COLUMN_LONGITUDE)
    public double longitude;

    @Column(name = COLUMN_DELETED)
    public long deleted;
}
