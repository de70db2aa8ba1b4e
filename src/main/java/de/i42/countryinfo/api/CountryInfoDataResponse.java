/*
 * Parses the country-detail reply by looking inside its top-level data object and storing the
 * brick, topic, section and subsection entries as separate JSONArrays that callers read through
 * the getters. A key missing from the reply leaves its array as it was, null on a fresh object. A
 * parse error ends the loop at the failing key, so arrays set before it are kept and later ones
 * are not set. handleError does nothing.
 */
package de.i42.countryinfo.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoDataResponse extends ApiResponse {

    private static final String JSON_KEY_DATA = "data";

    private static final String JSON_KEY_BRICK = "brick";

    private static final String JSON_KEY_TOPIC = "topic";

    private static final String JSON_KEY_SECTION = "section";

    private static final String JSON_KEY_SUBSECTION = "subsection";

    /**
     * These fields are never reset, so on a reused object an array from an earlier reply stays
     * when a later reply lacks that key.
     */
    JSONArray bricks;

    JSONArray topics;

    JSONArray sections;

    JSONArray subsections;

    public CountryInfoDataResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject response) {
        if (response.has(JSON_KEY_DATA)) {
            try {
                JSONObject data = response.getJSONObject(JSON_KEY_DATA);
                if (data.has(JSON_KEY_BRICK)) {
                    // The value is turned to text and parsed again, so a JSON string holding an
                    // array is accepted as well as a real array.
                    String brickString = data.get(JSON_KEY_BRICK).toString();
                    bricks = new JSONArray(brickString);
                }
                if (data.has(JSON_KEY_TOPIC)) {
                    String topicString = data.get(JSON_KEY_TOPIC).toString();
                    topics = new JSONArray(topicString);
                }
                if (data.has(JSON_KEY_SECTION)) {
                    String sectionString = data.get(JSON_KEY_SECTION).toString();
                    sections = new JSONArray(sectionString);
                }
                if (data.has(JSON_KEY_SUBSECTION)) {
                    String subsectionString = data.get(JSON_KEY_SUBSECTION).toString();
                    subsections = new JSONArray(subsectionString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getBricks() {
        return bricks;
    }

    public JSONArray getTopics() {
        return topics;
    }

    public JSONArray getSections() {
        return sections;
    }

    public JSONArray getSubsections() {
        return subsections;
    }

    @Override
    public void handleError(Exception e) {
    }
}
