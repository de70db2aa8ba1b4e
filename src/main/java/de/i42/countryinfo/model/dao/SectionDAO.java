/*
 * Reads sections for one country and topic, and imports the full section list from JSON. The query
 * walks from Section through Brick to CountryBrick, so a section appears only if at least one
 * brick of the given topic is linked to the country. The import deletes all sections and inserts
 * the array's entries in one transaction.
 */
package de.i42.countryinfo.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.CountryBrick;
import de.i42.countryinfo.model.Section;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDAO extends ActiveRecordDaoImpl<Section> {

    public SectionDAO() {
        super(Section.class);
    }

    public List<Section> getByCountryIdAndTopicId(Integer countryId, Integer topicId) {
        // Only id and name are selected, so returned sections carry just those values. DISTINCT
        // collapses the repeats that arise when several matching bricks share a section, and rows
        // come back ordered by sort.
        return new Select(Section.class.getSimpleName() + ".id", Section.class.getSimpleName() + "." + Section.COLUMN_NAME)
                .distinct().from(Section.class)
                .innerJoin(Brick.class).on(Brick.class.getSimpleName() + "." + Brick.COLUMN_SECTION + " = " + Section.class.getSimpleName() + ".id")
                .innerJoin(CountryBrick.class).on(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_BRICK + " = " + Brick.class.getSimpleName() + ".id")
                .where(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_COUNTRY + " = ?", countryId)
                .and(Brick.class.getSimpleName() + "." + Brick.COLUMN_TOPIC + " = ?", topicId)
                .orderBy(Section.class.getSimpleName() + "." + Section.COLUMN_SORT)
                .execute();
    }

    public void save(JSONArray array) {
        ActiveAndroid.beginTransaction();
        // Because the delete runs inside the transaction, a JSONException rolls back to the
        // previous sections instead of leaving the table empty.
        deleteAll();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Section model = new Section();

                // check if id field available
                if (obj.has("id") && !obj.isNull("id")) {
                    model.serverId = obj.getInt("id");
                }

                // check if name field available
                if (obj.has(Section.COLUMN_NAME) && !obj.isNull(Section.COLUMN_NAME)) {
                    model.name = obj.getString(Section.COLUMN_NAME);
                }

                // check if sort field available
                if (obj.has(Section.COLUMN_SORT) && !obj.isNull(Section.COLUMN_SORT)) {
                    // An absent sort leaves 0, so such sections come before any with a positive
                    // value.
                    model.sort = obj.getInt(Section.COLUMN_SORT);
                }

                // check if icon field available
                if (obj.has(Section.COLUMN_ICON) && !obj.isNull(Section.COLUMN_ICON)) {
                    model.icon = obj.getString(Section.COLUMN_ICON);
                }

                // check if color field available
                if (obj.has(Section.COLUMN_COLOR) && !obj.isNull(Section.COLUMN_COLOR)) {
                    model.color = obj.getString(Section.COLUMN_COLOR);
                }

                // check if deleted field available
                if ((obj.has(Section.COLUMN_DELETED)) && !obj.isNull(Section.COLUMN_DELETED)) {
                    long deletedLong = obj.getLong(Section.COLUMN_DELETED);
                    // Entries with deleted above 0 are dropped: deleted 1 is skipped, while
                    // deleted 0 or no key is saved.
                    if(deletedLong > 0) {
                        continue;
                    }
                }
                
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
