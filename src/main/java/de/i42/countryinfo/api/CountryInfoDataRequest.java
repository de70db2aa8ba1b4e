/*
 * Describes the request for details of several countries: the URL comes from the caller, the JSON
 * body lists the country ids and asks for German, and the account token header is added to the
 * headers from ApiRequest.
 */
package de.i42.countryinfo.api;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoDataRequest extends ApiRequest {

    String urlStirng;
    Integer[] countryIds;

    public CountryInfoDataRequest(String url, Integer[] countryIds) {
        super();
        this.urlStirng = url;
        this.countryIds = countryIds;
    }

    @Override
    public String getUrlString() {
        return urlStirng;
    }

    @Override
    public String getJsonBody() {
        JSONObject contentJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            // The id array becomes a JSON array, so ids 1 and 5 give a body with data.country
            // [1,5] and data.language "de".
            dataJson.put("country", new JSONArray(countryIds));
            dataJson.put("language", "de");
            contentJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentJson.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", "ACCOUNT_TOKEN_PLACEHOLDER");
        return headers;
    }
}
