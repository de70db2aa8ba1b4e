/*
 * Reads the account token from a login answer; any answer without a readable data.token counts as
 * a failure and is reported to the listener.
 */
package de.i42.mdm.notfallapp.archive.api;

import android.util.Log;

import de.i42.libapi.ApiError;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ApiResponse {
    /**
     * Stays empty unless a response carried a token.
     */
    private String token = "";
    private Long appTimestamp = 0l;


    public LoginResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject response) {
        // The answer carries the account token, so only its arrival is logged.
        Log.d(ArchiveConfig.TAG, "Login response received.");
        if (response.has("data")) {
            try {
                JSONObject data = response.getJSONObject("data");
                if (data.has("token")) {
                    token = data.getString("token");
                    // Returning here is the only success path; every other branch falls through to
                    // the failure report below.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when data or token is missing or unreadable: code -1 tells the listener the call
        // itself worked but the body could not be used.
        setSuccess(false);
        ApiError apiError = new ApiError("Server response is OK, but can not handle it.", -1);
        apiResponseListener.onFail(apiError);
    }

    @Override
    public void handleError(Exception e) {
        Log.d(ArchiveConfig.TAG, e.getLocalizedMessage());
    }

    public Long getAppTimestamp() {
        return appTimestamp;
    }

    public String getToken() {
        return token;
    }
}
