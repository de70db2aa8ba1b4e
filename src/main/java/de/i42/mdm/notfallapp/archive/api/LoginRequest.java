/*
 * Login request that posts the user's credentials to the given login URL, with only the base
 * headers.
 */
package de.i42.mdm.notfallapp.archive.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends ApiRequest {
    String user;
    String password;
    String loginUrl;


    public LoginRequest(String user, String password, String loginUrl) {
        this.user = user;
        this.password = password;
        this.loginUrl = loginUrl;
    }

    @Override
    public String getJsonBody() {
        // Gson serializes this object's non-transient fields under the key data, giving a body
        // like {"data":{"user":...,"password":...}}; any field added to this class is sent as
        // well.
        Map<String, LoginRequest> data = new HashMap<String, LoginRequest>();
        data.put("data", this);
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    @Override
    public String getUrlString() {
        return loginUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        return super.getHeaders();
    }
}
