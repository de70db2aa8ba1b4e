/*
 * Builds the request that reports a position with check-in and emergency ids: the URL is returned
 * as given, and each getJsonBody call builds the nested object anew from the stored fields.
 */
package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RingRequest extends ApiRequest {

    String deviceId;
    String customerId;
    String urlString;
    Double lat;
    Double lon;
    int checkinId;
    int emergencyId;

    public RingRequest(String deviceId, String customerId, String url, Double lat, Double lon, int checkinId, int emergencyId) {
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.urlString = url;
        this.lat = lat;
        this.lon = lon;
        this.checkinId = checkinId;
        this.emergencyId = emergencyId;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        // Body is {"device":..,"customer":..,"ring":{"lat","lon","checkin","emergency"}}.
        JSONObject contentJson = new JSONObject();
        JSONObject ringJson = new JSONObject();
        try {
            // A null lat or lon leaves its key out. A NaN or infinite one makes put throw, and
            // because the ring object is filled before the outer one, the body is then just {}.
            ringJson.put("lat", lat);
            ringJson.put("lon", lon);
            ringJson.put("checkin", checkinId);
            ringJson.put("emergency", emergencyId);
            contentJson.put("device", deviceId);
            contentJson.put("customer", customerId);
            contentJson.put("ring", ringJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentJson.toString();
    }
}
