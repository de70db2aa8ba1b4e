/*
 * The tests store JSON arrays through the country, topic, section, subsection and brick DAOs and
 * read them back through their queries. Countries are looked up by their server ids, while the
 * nested queries take the local ActiveAndroid ids that id() reads from stored rows.
 * storeCountryData() fills all five tables in one order, and names() and texts() turn query
 * results into ordered strings so that order and filtering are checked together. Rows flagged
 * deleted must not appear in any result.
 */
package de.i42.countryinfo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.Section;
import de.i42.countryinfo.model.Subsection;
import de.i42.countryinfo.model.Topic;
import de.i42.countryinfo.model.dao.BrickDAO;
import de.i42.countryinfo.model.dao.CountryDAO;
import de.i42.countryinfo.model.dao.SectionDAO;
import de.i42.countryinfo.model.dao.SubsectionDAO;
import de.i42.countryinfo.model.dao.TopicsDAO;
import de.i42.mdm.notfallapp.AppTestCase;

/**
 * The country-info store through its DAOs: countries and the selected ids, the data of one country
 * reached through CountryBrick, entries flagged deleted, and the roll-back of a malformed array.
 */
public class CountryInfoStoreTest extends AppTestCase {

    /**
     * The first object would be valid alone, the second has a text id. The asserts show that "Neu"
     * (id 99) is never stored, so the whole array is dropped and the earlier rows stay.
     */
    private static final String MALFORMED = "[{\"id\": 99, \"name\": \"Neu\"}, {\"id\": \"kaputt\"}]";

    @Test
    public void countriesAreStoredSelectedByServerIdAndKeptOnAMalformedArray() throws Exception {
        CountryDAO dao = new CountryDAO();
        dao.save(new JSONArray("[{\"id\": 9, \"name\": \"Polen\"}]"));
        // A second save replaces the first: Polen (9) is gone afterwards.
        dao.save(new JSONArray("[{\"id\": 3, \"name\": \"Spanien\"}, {\"id\": 1, \"name\": \"Frankreich\"}, {\"id\": 2, \"name\": \"Italien\"}]"));
        // An empty exclusion returns every country, ordered by name: Frankreich, Italien, Spanien,
        // though the input order was 3, 1, 2.
        assertEquals(Arrays.asList("Frankreich", "Italien", "Spanien"), names(dao.getCountiresByExcludingIds(new Integer[0])));
        // An empty id list selects nothing.
        assertEquals(0, dao.getCountriesByIds(new Integer[0]).size());

        dao.addSelectedCountryId(app, 3);
        dao.addSelectedCountryId(app, 1);
        // Adding 3 again leaves it where it first went: [3, 1].
        dao.addSelectedCountryId(app, 3);
        assertEquals(Arrays.asList(3, 1), Arrays.asList(dao.getSelectedCountiresIds(app)));
        dao.removeFromSelectedCountiresIds(app, 3);
        // After 3 is removed, 2 is appended: [1, 2].
        dao.addSelectedCountryId(app, 2);
        Integer[] selected = dao.getSelectedCountiresIds(app);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(selected));
        assertEquals(Arrays.asList("Frankreich", "Italien"), names(dao.getCountriesByIds(selected)));
        assertEquals(Arrays.asList("Spanien"), names(dao.getCountiresByExcludingIds(selected)));

        dao.save(new JSONArray(MALFORMED));
        // Neither Polen nor Neu appears after the malformed array.
        assertEquals(Arrays.asList("Frankreich", "Italien", "Spanien"), names(dao.getCountiresByExcludingIds(new Integer[0])));
    }

    @Test
    public void aCountrysTopicsSectionsSubsectionsAndBricksSkippingDeletedEntries() throws Exception {
        storeCountryData();
        Country france = country(1);
        Country italy = country(2);
        // findById takes the server id from the JSON; the row it returns carries the local id used
        // below.
        Topic safety = new TopicsDAO().findById(11);

        // Brick 6 is deleted and brick 7's topic was deleted, so France has safety bricks only.
        assertEquals(Arrays.asList("Sicherheit"), names(new TopicsDAO().getByCountry(france)));
        // Italy has brick 4 (topic 11) and brick 5 (topic 10), ordered by sort: Sicherheit (1)
        // before Gesundheit (2).
        assertEquals(Arrays.asList("Sicherheit", "Gesundheit"), names(new TopicsDAO().getByCountry(italy)));
        // findAll keeps the stored order and drops deleted rows; sort is not applied, as the
        // section and subsection lists below show.
        assertEquals(Arrays.asList("Sicherheit", "Gesundheit"), names(new TopicsDAO().findAll()));
        assertEquals(Arrays.asList("Notruf", "Kliniken"), names(new SectionDAO().findAll()));
        assertEquals(Arrays.asList("Allgemein", "Hinweise"), names(new SubsectionDAO().findAll()));

        // France's safety bricks 1 to 3 use sections 20 and 21, ordered by sort: Kliniken (1)
        // before Notruf (2).
        List<Section> sections = new SectionDAO().getByCountryIdAndTopicId(id(france), id(safety));
        assertEquals(Arrays.asList("Kliniken", "Notruf"), names(sections));
        // Within Kliniken, brick 2 uses subsection 31 and brick 3 subsection 30, so by sort:
        // Hinweise (0), Allgemein (1).
        List<Subsection> subsections = new SubsectionDAO().getByCountryIdAndTopicIdAndSectionId(id(france), id(safety), id(sections.get(0)));
        assertEquals(Arrays.asList("Hinweise", "Allgemein"), names(subsections));

        BrickDAO bricks = new BrickDAO();
        // Kliniken and Allgemein: only brick 3, "Klinik B".
        assertEquals(Arrays.asList("Klinik B"), texts(bricks.getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(
                id(france), id(safety), id(sections.get(0)), id(subsections.get(1)))));
        // Notruf and Allgemein: brick 1, "112".
        assertEquals(Arrays.asList("112"), texts(bricks.getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(
                id(france), id(safety), id(sections.get(1)), id(subsections.get(1)))));
        // The same keys for Italy give brick 4 only.
        assertEquals(Arrays.asList("118 Italien"), texts(bricks.getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(
                id(italy), id(safety), id(sections.get(1)), id(subsections.get(1)))));
    }

    @Test
    public void aMalformedArrayRollsBackSoTheOldRowsStay() throws Exception {
        storeCountryData();
        // Each DAO gets the malformed array after the good data.
        new TopicsDAO().save(new JSONArray(MALFORMED));
        new SectionDAO().save(new JSONArray(MALFORMED));
        new SubsectionDAO().save(new JSONArray(MALFORMED));
        new BrickDAO().save(new JSONArray(MALFORMED));

        assertEquals(Arrays.asList("Sicherheit", "Gesundheit"), names(new TopicsDAO().findAll()));
        assertEquals(Arrays.asList("Notruf", "Kliniken"), names(new SectionDAO().findAll()));
        assertEquals(Arrays.asList("Allgemein", "Hinweise"), names(new SubsectionDAO().findAll()));
        // The bricks and their country links stay as well.
        assertEquals(Arrays.asList("112"), texts(new BrickDAO().getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(
                id(country(1)), id(new TopicsDAO().findById(11)), id(new SectionDAO().findById(20)), id(new SubsectionDAO().findById(30)))));
    }

    /** Stores what CountryTopicsFragment stores from a data answer, in its order. */
    private static void storeCountryData() throws Exception {
        // Countries 1 and 2 are the server ids that country() looks up.
        new CountryDAO().save(new JSONArray("[{\"id\": 1, \"name\": \"Frankreich\"}, {\"id\": 2, \"name\": \"Italien\"}]"));
        new TopicsDAO().save(new JSONArray("[{\"id\": 11, \"name\": \"Sicherheit\", \"sort\": 1},"
                + " {\"id\": 10, \"name\": \"Gesundheit\", \"sort\": 2}, {\"id\": 12, \"name\": \"Alt\", \"deleted\": 1}]"));
        new SectionDAO().save(new JSONArray("[{\"id\": 20, \"name\": \"Notruf\", \"sort\": 2},"
                + " {\"id\": 21, \"name\": \"Kliniken\", \"sort\": 1}, {\"id\": 22, \"name\": \"Weg\", \"deleted\": 1}]"));
        new SubsectionDAO().save(new JSONArray("[{\"id\": 30, \"name\": \"Allgemein\", \"sort\": 1},"
                + " {\"id\": 31, \"name\": \"Hinweise\", \"sort\": 0}, {\"id\": 32, \"name\": \"Weg\", \"deleted\": 1}]"));
        // Brick 8 has a null country; bricks 1 to 7 are still found afterwards, so the save
        // succeeds around it.
        new BrickDAO().save(new JSONArray("["
                + brick(1, 1, 11, 20, 30, "112", 0) + "," + brick(2, 1, 11, 21, 31, "Klinik A", 0) + ","
                + brick(3, 1, 11, 21, 30, "Klinik B", 0) + "," + brick(4, 2, 11, 20, 30, "118 Italien", 0) + ","
                + brick(5, 2, 10, 21, 31, "Italien Gesundheit", 0) + "," + brick(6, 1, 10, 20, 30, "Weg", 1) + ","
                + brick(7, 1, 12, 20, 30, "Ohne Thema", 0) + ", {\"id\": 8, \"country_id\": null, \"text\": \"Ohne Land\"}]"));
    }

    private static String brick(int id, int country, int topic, int section, int subsection, String text, int deleted) {
        // sub_section_id is written as a JSON string, and the brick queries still match it.
        return "{\"id\": " + id + ", \"country_id\": " + country + ", \"topic_id\": " + topic + ", \"section_id\": " + section
                + ", \"sub_section_id\": \"" + subsection + "\", \"text\": \"" + text + "\", \"deleted\": " + deleted + "}";
    }

    private static Country country(int serverId) {
        // Takes the first match for the server id; none throws from get(0).
        return new CountryDAO().getCountriesByIds(new Integer[]{serverId}).get(0);
    }

    private static Integer id(com.activeandroid.Model model) {
        // ActiveAndroid's local row id, narrowed to the Integer the DAO queries take.
        return model.getId().intValue();
    }

    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Any row that is not a Country, Topic or Section is cast to Subsection, so another
            // type throws.
            names.add(row instanceof Country ? ((Country) row).name : row instanceof Topic ? ((Topic) row).name
                    : row instanceof Section ? ((Section) row).name : ((Subsection) row).name);
        }
        return names;
    }

    private static List<String> texts(List<Brick> bricks) {
        List<String> texts = new ArrayList<>();
        for (Brick brick : bricks) {
            texts.add(brick.text);
        }
        return texts;
    }
}
