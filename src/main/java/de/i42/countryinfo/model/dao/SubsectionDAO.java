/*
 * Keeps the local Subsection table in step with server data and answers which subsections a
 * country offers for a given topic and section. Reads follow the link chain Subsection ← Brick →
 * CountryBrick, so a subsection appears only if at least one brick ties it to the country. Writes
 * replace the whole table from a server JSON array inside one ActiveAndroid transaction, so
 * readers see either the old set or the new one.
 */
package de.i42.countryinfo.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.CountryBrick;
import de.i42.countryinfo.model.Subsection;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsectionDAO extends ActiveRecordDaoImpl<Subsection> {

    public SubsectionDAO() {
        super(Subsection.class);
    }

    /**
     * Picks the distinct subsections that have a brick with the given topic and section, where
     * that brick is linked to the country through CountryBrick, ordered by Subsection.sort; only
     * the id and name columns are selected.
     */
    public List<Subsection> getByCountryIdAndTopicIdAndSectionId(Integer countryId, Integer topicId, Integer sectionId) {
        return new Select("Subsection.id", "Subsection.name")
                .distinct()
                .from(Subsection.class)
                .innerJoin(Brick.class)
                .on("Brick.subsection = Subsection.id")
                .innerJoin(CountryBrick.class)
                .on("CountryBrick.brick = Brick.id")
                .where("CountryBrick.country = ?", countryId)
                .and("Brick.topic = ?", topicId)
                .and("Brick.section = ?", sectionId)
                .orderBy("Subsection.sort")
                .execute();
    }

    /**
     * Deletes every row and then inserts the non-deleted entries, all in one transaction; a
     * JSONException from any entry skips setTransactionSuccessful, so endTransaction rolls back
     * the delete and every insert and the previous rows stay.
     */
    public void save(JSONArray serverSubsections) {

        ActiveAndroid.beginTransaction();
        deleteAll();
        try {
            for(int i = 0; i < serverSubsections.length(); i++) {
                JSONObject serverSubsection = (JSONObject) serverSubsections.get(i);

                Subsection subsection = new Subsection();

                // Each field is copied only when its key is present and not JSON null; otherwise
                // it keeps the default of a fresh Subsection.
                if(serverSubsection.has("id") && !serverSubsection.isNull("id")) {
                    subsection.serverId = serverSubsection.getInt("id");
                }
                if(serverSubsection.has("name") && !serverSubsection.isNull("name")) {
                    subsection.name = serverSubsection.getString("name");
                }
                if(serverSubsection.has("sort") && !serverSubsection.isNull("sort")) {
                    subsection.sort = serverSubsection.getInt("sort");
                }
                if(serverSubsection.has("icon") && !serverSubsection.isNull("icon")) {
                    subsection.icon = serverSubsection.getString("icon");
                }
                if(serverSubsection.has("color") && !serverSubsection.isNull("color")) {
                    subsection.color = serverSubsection.getString("color");
                }

                // skip entries flagged as deleted
                if(serverSubsection.has("deleted") && !serverSubsection.isNull("deleted")) {
                    // Any positive value marks the entry as deleted: 1 skips it, while 0 or a
                    // negative value saves it; a non-numeric value throws JSONException and rolls
                    // back the whole import.
                    long isDeleted = serverSubsection.getLong("deleted");
                    if(isDeleted > 0) {
                        continue;
                    }
                }

                subsection.save();
            }

            // Reached only when every entry was read without a JSONException.
            ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
