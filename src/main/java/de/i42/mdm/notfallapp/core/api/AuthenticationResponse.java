/*
 * Parses an authentication reply into three strings that callers read through the getters once the
 * response has been handled. The news and emergency-number keys are optional and are read only
 * when present. The customer key is read without a presence check, so a missing key prints a stack
 * trace and leaves customerId null instead of failing.
 */
package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse extends ApiResponse {

    /**
     * Each field stays null when its key is absent or cannot be read as a string, and its getter
     * then returns null.
     */
    String newsUrlString, emergencyNumberString, customerId;

    public AuthenticationResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject json) {
        if(json.has("newsUri")){
            try {
                newsUrlString = json.getString("newsUri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json.has("emergencyNumber")){
            try {
                emergencyNumberString = json.getString("emergencyNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            customerId = json.getString("customer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleError(Exception e) {

    }

    public String getNewsUrlString() {
        return newsUrlString;
    }

    public String getEmergencyNumberString() {
        return emergencyNumberString;
    }

    public String getCustomerId() {
        return customerId;
    }
}
