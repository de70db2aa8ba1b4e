package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

/**
 * The answer carries nothing the app reads; only success or failure counts.
 */
public class ConfigResponse extends ApiResponse {

    public ConfigResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject json) {

    }

    @Override
    public void handleError(Exception e) {

    }
}
