/*
 * Request that posts an empty JSON object to a caller-given URL and authenticates it with the
 * account token in the X-i42AccountToken header.
 */
package de.i42.mdm.notfallapp.archive.api;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class InsurantDataRequest extends ApiRequest {
    private String loginToken;
    private String dataUrlString;

    public InsurantDataRequest(String loginToken, String dataUrlString) {
        this.loginToken = loginToken;
        this.dataUrlString = dataUrlString;
    }


    @Override
    public String getUrlString() {
        return dataUrlString;
    }

    @Override
    public String getJsonBody() {
        JSONObject body = new JSONObject();
        return body.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        // The token is added to the header map built by the base class, so the base headers are
        // kept alongside it.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", loginToken);
        return headers;
    }
}
