/*
 * Logout request that sends an empty JSON object to the given URL with the account token in the
 * X-i42AccountToken header, added to the base headers.
 */
package de.i42.mdm.notfallapp.archive.api;

import de.i42.libapi.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class LogoutRequest extends ApiRequest {
   String loginUrlString;
   String loginToken;


    /**
     * The constructor takes the token first and the URL second.
     */
    public LogoutRequest(String loginToken, String loginUrlString) {
        this.loginToken = loginToken;
        this.loginUrlString = loginUrlString;
    }

    @Override
    public String getUrlString() {
        return loginUrlString;
    }

    @Override
    public String getJsonBody() {
        JSONObject body = new JSONObject();
        return body.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", loginToken);
        return headers;
    }
}
