package de.i42.mdm.notfallapp.core.api;

import de.i42.libapi.ApiRequest;

/**
 * Sends the body as it is given (the authenticator configuration's JSON) to the auth URL.
 */
public class AuthenticationRequest extends ApiRequest {

    String urlString;
    String body;

    public AuthenticationRequest(String url, String body) {
        this.urlString = url;
        this.body = body;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
