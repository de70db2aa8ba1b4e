/*
 * Builds the request that posts a device's configuration: the URL is returned as given, and each
 * getJsonBody call builds a new object from both ids and the config.
 */
package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends ApiRequest {

    String deviceId;
    String customerId;
    String urlString;
    JSONObject config;

    public ConfigRequest(String deviceId, String customerId, String url, JSONObject config) {
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.urlString = url;
        this.config = config;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        // Body is {"device":..,"customer":..,"config":{user data}}.
        JSONObject contentJson = new JSONObject();
        try {
            // A null id or config drops that key from the body, since put with a null value
            // removes it.
            contentJson.put("device", deviceId);
            contentJson.put("customer", customerId);
            contentJson.put("config", config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentJson.toString();
    }
}
