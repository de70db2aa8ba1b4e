package de.i42.location.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A stored position fix; timestamp is the fix time in milliseconds since the epoch.
 */
@Table(name = "Location")
public class Location extends Model {
    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_LATITUDE = "latitude";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_LONGITUDE = "longitude";

    @SuppressWarnings("WeakerAccess")
    public static final String COLUMN_TIMESTAMP = "timestamp";

    @Column(name = COLUMN_LATITUDE)
    public double latitude;

    @Column(name = COLUMN_LONGITUDE)
    public double longitude;

    @Column(name = COLUMN_TIMESTAMP)
    public long timestamp;

    /**
     * No-argument constructor needed by ActiveAndroid to build rows from query results.
     */
    public Location() {
    }

    public Location(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    /**
     * All stored locations, oldest first (by fix time, then by row id), so the last entry is the
     * newest.
     */
    public static List<Location> getAll() {
        return new Select()
                .from(Location.class)
                .orderBy(COLUMN_TIMESTAMP + ", Id")
                .execute();
    }

    /**
     * Deletes every stored location except the newest one.
     */
    public static void deleteAllButLast() {
        List<Location> locations = getAll();
        for (int i = 0; i < locations.size() - 1; i++) {
            locations.get(i).delete();
        }
    }
}
