/*
 * Parses an insurant data answer and keeps two raw JSON strings from under data for the caller;
 * both are empty until a response sets them.
 */
package de.i42.mdm.notfallapp.archive.api;

import android.util.Log;

import de.i42.libapi.ApiError;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurantDataResponse extends ApiResponse {
    /**
     * Raw JSON text of the insurant list; it stays empty when the answer lacks data or
     * insurantList.
     */
    String jsonInsurantListString = "";
    String jsonInsurantDocumentTypeString = "";

    public InsurantDataResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject response) {

        // An answer without a data key is accepted silently, leaving both strings empty and
        // success untouched.
        if(response.has("data")){
            try {
                JSONObject data = response.getJSONObject("data");

                if(data.has("insurantList"))
                    jsonInsurantListString = data.getString("insurantList");
                if(data.has("typeList"))
                    jsonInsurantDocumentTypeString = data.getString("typeList");
            } catch (JSONException e) {
                e.printStackTrace();

                // An unreadable data value marks the response failed and reports it to the
                // listener with code -1; a list string read before the error stays stored.
                setSuccess(false);
                ApiError apiError = new ApiError("Server response is OK, but can not handle it.", -1);
                apiResponseListener.onFail(apiError);
                return;
            }
        }
    }

    @Override
    public void handleError(Exception e) {
        // Errors are only logged here; the listener is not called from this method.
        Log.d(ArchiveConfig.TAG, e.getLocalizedMessage());
    }

    public String getJsonInsurantListString() {
        return jsonInsurantListString;
    }

    public String getJsonInsurantDocumentTypeString() {
        return jsonInsurantDocumentTypeString;
    }
}
