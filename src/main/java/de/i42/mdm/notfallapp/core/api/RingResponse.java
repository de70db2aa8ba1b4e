/*
 * Keeps two values from the answer to a ring request for the getters; handleError stores nothing,
 * so after a failure, as before any answer, the getters return 0 and false.
 */
package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

public class RingResponse extends ApiResponse {

    long apiTimestamp;
    boolean reseted;

    public RingResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject json) {
        // A missing "apiTimestamp" gives 0, a missing "reset" gives false.
        apiTimestamp = json.optLong("apiTimestamp", 0);
        reseted = json.optBoolean("reset", false);
    }

    @Override
    public void handleError(Exception e) {

    }

    public long getApiTimestamp() {
        return apiTimestamp;
    }

    public boolean isReseted() {
        return reseted;
    }
}
