/*
 * Reads and imports bricks. The query method finds the bricks for one country, topic, section and
 * subsection by joining through CountryBrick. The import replaces every stored brick and every
 * country link with the contents of a JSON array. It resolves topic, section, subsection and
 * country references against rows already stored, so those tables have to be imported before
 * bricks. All writes of one import run in a single ActiveAndroid transaction.
 */
package de.i42.countryinfo.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.CountryBrick;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrickDAO extends ActiveRecordDaoImpl<Brick> {

    // json keys
    private final static String JSON_KEY_ID = "id";
    /**
     * country_id is not listed here; save reads it as a literal.
     */
    private final static String JSON_KEY_TEXT = "text";
    private final static String JSON_KEY_TOPIC_ID = "topic_id";
    private final static String JSON_KEY_SECTION_ID = "section_id";
    private final static String JSON_KEY_SUBSECTION_ID = "sub_section_id";
    private final static String JSON_KEY_ADDRESS = "address";
    private final static String JSON_KEY_LATITUDE = "lat";
    private final static String JSON_KEY_LONGITUDE = "lng";
    private final static String JSON_KEY_DELETED = "deleted";

    public BrickDAO() {
        super(Brick.class);
    }

    public List<Brick> getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(Integer countryId, Integer topicId, Integer sectionID, Integer subsectionId) {
        // Only the id and text columns are selected, so returned Brick objects carry just those
        // two values. DISTINCT keeps one row per brick even if the join meets it more than once.
        return new Select(Brick.class.getSimpleName() + ".id", Brick.class.getSimpleName() + "." + Brick.COLUMN_TEXT)
                .distinct().from(Brick.class)
                .innerJoin(CountryBrick.class)
                .on(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_BRICK + " = " + Brick.class.getSimpleName() + ".id")
                .where(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_COUNTRY + " = ?", countryId)
                .and(Brick.class.getSimpleName() + "." + Brick.COLUMN_TOPIC + " = ?", topicId)
                .and(Brick.class.getSimpleName() + "." + Brick.COLUMN_SECTION + " = ?", sectionID)
                .and(Brick.class.getSimpleName() + "." + Brick.COLUMN_SUBSECTION + " = ?", subsectionId)
                .execute();
    }

    public void save(JSONArray array) {
        ActiveAndroid.beginTransaction();
        // The wipe runs inside the transaction. If a JSONException or any other exception leaves
        // the loop, setTransactionSuccessful is skipped, so the wipe is rolled back together with
        // the new rows.
        deleteAll();
        try {
            CountryBrickDAO countryBrickDao = new CountryBrickDAO();
            // Links are cleared as well, since each of them points at a brick row removed just
            // above.
            countryBrickDao.deleteAll();

            CountryDAO countryDao = new CountryDAO();
            TopicsDAO topicsDao = new TopicsDAO();
            SectionDAO sectionDao = new SectionDAO();
            SubsectionDAO subsectionDao = new SubsectionDAO();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Brick model = new Brick();

                // check if id field available
                if (obj.has(JSON_KEY_ID) && !obj.isNull(JSON_KEY_ID)) {
                    model.serverId = obj.getInt(JSON_KEY_ID);
                }

                // check if text field available
                if (obj.has(JSON_KEY_TEXT) && !obj.isNull(JSON_KEY_TEXT)) {
                    model.text = obj.getString(JSON_KEY_TEXT);
                }

                // check if topic_id field available
                if (obj.has(JSON_KEY_TOPIC_ID) && !obj.isNull(JSON_KEY_TOPIC_ID)) {
                    // getString turns a numeric value into text, so both 12 and "12" parse to 12;
                    // a non-numeric value throws NumberFormatException, which is not caught here.
                    int topicId = Integer.valueOf(obj.getString(JSON_KEY_TOPIC_ID));
                    model.topic = topicsDao.findById(topicId);
                }

                // check if section_id field available
                if (obj.has(JSON_KEY_SECTION_ID) && !obj.isNull(JSON_KEY_SECTION_ID)) {
                    int sectionId = Integer.valueOf(obj.getString(JSON_KEY_SECTION_ID));
                    model.section = sectionDao.findById(sectionId);
                }

                // check if sub_section_id field available
                if (obj.has(JSON_KEY_SUBSECTION_ID) && !obj.isNull(JSON_KEY_SUBSECTION_ID)) {
                    int subsectionId = Integer.valueOf(obj.getString(JSON_KEY_SUBSECTION_ID));
                    model.subsection = subsectionDao.findById(subsectionId);
                }

                // check if address field available
                if (obj.has(JSON_KEY_ADDRESS) && !obj.isNull(JSON_KEY_ADDRESS)) {
                    model.address = obj.getString(JSON_KEY_ADDRESS);
                }

                // check if latitude field available
                if (obj.has(JSON_KEY_LATITUDE) && !obj.isNull(JSON_KEY_LATITUDE)) {
                    // Coordinates arrive as numbers or numeric strings: "52.5" becomes 52.5, and
                    // an absent key leaves 0.
                    model.latitude = Double.valueOf(obj.getString(JSON_KEY_LATITUDE));
                }

                // check if longitude field available
                if (obj.has(JSON_KEY_LONGITUDE) && !obj.isNull(JSON_KEY_LONGITUDE)) {
                    model.longitude = Double.valueOf(obj.getString(JSON_KEY_LONGITUDE));
                }

                // check if deleted field available
                if ((obj.has(JSON_KEY_DELETED)) && !obj.isNull(JSON_KEY_DELETED)) {
                    long deletedLong = obj.getLong(JSON_KEY_DELETED);
                    // Entries marked deleted with a value above 0 are skipped before save, so they
                    // get neither a row nor a country link; a value of 0 or a missing key keeps
                    // the entry.
                    if(deletedLong > 0) {
                        continue;
                    }
                }

                // Saved before linking so that the brick has a row id for the CountryBrick row to
                // reference.
                model.save();

                // Bricks without country_id, with a null one, or with an unknown country, are stored
                // without any link.
                if (obj.has("country_id") && !obj.isNull("country_id")) {
                    // CountryDAO extends the base DAO without a type argument, so the result needs
                    // a cast.
                    Country country = (Country) countryDao.findById(Integer.valueOf(obj.getString("country_id")));
                    if (country != null) {
                        countryBrickDao.addCountryBrick(country, model);
                    }
                }
            }
            // Reached only when every entry was processed; endTransaction then commits.
            ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
