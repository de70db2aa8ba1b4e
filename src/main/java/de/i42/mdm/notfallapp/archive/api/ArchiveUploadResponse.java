/*
 * Response handler for archive uploads that ignores both the server answer and any error, doing
 * nothing in either method.
 */
package de.i42.mdm.notfallapp.archive.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

public class ArchiveUploadResponse extends ApiResponse {


    public ArchiveUploadResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject response) {

    }

    @Override
    public void handleError(Exception e) {

    }
}
