/*
 * Reads the country list from a reply: handleResponse takes the countryList array inside the
 * top-level data object, and getCountires returns it, or null if no reply has held it yet.
 */
package de.i42.countryinfo.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoListResponse extends ApiResponse {

    /**
     * Stays null until a reply carrying data.countryList is handled.
     */
    private JSONArray countires = null;

    public CountryInfoListResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }


    @Override
    public void handleResponse(JSONObject response) {
        if (response.has("data")) {
            try {
                JSONObject data = (JSONObject) response.get("data");
                if (data != null && data.has("countryList")) {
                    countires = data.getJSONArray("countryList");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public JSONArray getCountires() {
        return countires;
    }

    @Override
    public void handleError(Exception e) {
    }
}
