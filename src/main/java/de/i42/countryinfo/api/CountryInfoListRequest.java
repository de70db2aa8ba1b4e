/*
 * Describes the request for the country list: the URL comes from the caller, the body only asks
 * for German text as {"data":{"language":"de"}}, and the account token header is added to the
 * headers from ApiRequest.
 */
package de.i42.countryinfo.api;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoListRequest extends ApiRequest {

    String countryListUrl;

    public CountryInfoListRequest(String url) {
        super();
        this.countryListUrl = url;
    }

    @Override
    public String getUrlString() {
        return countryListUrl;
    }

    @Override
    public String getJsonBody() {
        JSONObject contentJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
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
        // The token is put into the map that the base class returns, so the headers it built are
        // kept.
        headers.put("X-i42AccountToken", "ACCOUNT_TOKEN_PLACEHOLDER");
        return headers;
    }
}
