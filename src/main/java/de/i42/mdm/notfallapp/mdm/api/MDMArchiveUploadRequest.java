package de.i42.mdm.notfallapp.mdm.api;

import de.i42.mdm.notfallapp.archive.api.ArchiveUploadRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload request for the archive: sends the device and customer ids with the files set by
 * setFilePaths to the file upload URL.
 */
public class MDMArchiveUploadRequest extends ArchiveUploadRequest {

    String deviceId;
    String customerId;
    String urlString;

    public MDMArchiveUploadRequest(String deviceId, String customerId, String url) {
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.urlString = url;
    }

    @Override
    public void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        // Body is {"device":..,"customer":..}.
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("device", deviceId);
            contentJson.put("customer", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentJson.toString();
    }
}
