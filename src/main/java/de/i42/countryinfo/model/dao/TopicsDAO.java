/*
 * Keeps the local Topic table in step with server data and lists the topics that have content for
 * a country. The query runs Topic ← Brick → CountryBrick, so a topic shows up only through a brick
 * linked to that country. Import wipes the table and rewrites it from a JSON array in one
 * ActiveAndroid transaction, mirroring the subsection import.
 */
package de.i42.countryinfo.model.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.CountryBrick;
import de.i42.countryinfo.model.Topic;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicsDAO extends ActiveRecordDaoImpl<Topic> {

    public TopicsDAO() {
        super(Topic.class);
    }

    /**
     * Returns each topic once (distinct) that has a brick linked to the country's local id,
     * ordered by Topic.sort, selecting only id and name.
     */
    public List<Topic> getByCountry(Country country) {
        return new Select("Topic.id", "Topic.name")
                .distinct()
                .from(Topic.class)
                .innerJoin(Brick.class)
                .on("Brick.topic = Topic.id")
                .innerJoin(CountryBrick.class)
                .on("CountryBrick.brick = Brick.id")
                .where("CountryBrick.country = ?", country.getId())
                .orderBy("Topic.sort")
                .execute();
    }

    /**
     * Clears the table before the try block but inside the transaction, so when parsing fails with
     * JSONException the rollback also restores the deleted rows.
     */
    public void save(JSONArray serverTopics) {

        ActiveAndroid.beginTransaction();
        deleteAll();

        try {
            for (int i = 0; i < serverTopics.length(); i++) {
                JSONObject serverTopic = (JSONObject) serverTopics.get(i);

                Topic topic = new Topic();

                // Absent or JSON-null keys leave the matching field at its default.
                if(serverTopic.has("id") && !serverTopic.isNull("id")) {
                    topic.serverId = serverTopic.getInt("id");
                }
                if(serverTopic.has("name") && !serverTopic.isNull("name")) {
                    topic.name = serverTopic.getString("name");
                }
                if(serverTopic.has("sort") && !serverTopic.isNull("sort")) {
                    topic.sort = serverTopic.getInt("sort");
                }
                if(serverTopic.has("icon") && !serverTopic.isNull("icon")) {
                    topic.icon = serverTopic.getString("icon");
                }
                if(serverTopic.has("color") && !serverTopic.isNull("color")) {
                    topic.color = serverTopic.getString("color");
                }
                // skip entries flagged as deleted
                if(serverTopic.has("deleted") && !serverTopic.isNull("deleted")) {
                    // "deleted": 2 skips the entry, "deleted": 0 stores it.
                    long isDeleted = serverTopic.getLong("deleted");
                    if (isDeleted > 0) {
                        continue;
                    }
                }

                topic.save();
            }

            // Commits only after every element was parsed; endTransaction in finally ends the
            // transaction on both paths.
            ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
