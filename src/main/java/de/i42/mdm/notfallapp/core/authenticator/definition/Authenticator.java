/*
 * Sends an authentication request whose body is the configuration's JSON to the auth URL, with a
 * fresh Api, request and response built on each authenticate call. On success the customer id,
 * news URI and emergency number from the reply are copied into preferences before the listener is
 * told of success. On failure the exception goes straight to the listener.
 */
package de.i42.mdm.notfallapp.core.authenticator.definition;

import android.content.Context;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.core.api.AuthenticationRequest;
import de.i42.mdm.notfallapp.core.api.AuthenticationResponse;
import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

public abstract class Authenticator {

    private final AuthenticatorConfiguration configuration;
    private final AuthenticatorListener listener;
    private final Context context;

    /**
     * All three arguments are required, and a null throws at once rather than failing later inside
     * authenticate or its callback.
     */
    protected Authenticator(AuthenticatorConfiguration configuration, AuthenticatorListener listener, Context context) {
        if (configuration==null || listener==null || context==null) {
            throw new IllegalArgumentException("AuthenticatorConfiguration, AuthenticatorListener and Context must be valid values.");
        }

        this.configuration = configuration;
        this.listener = listener;
        this.context = context;
    }

    public void authenticate() {
        // Kept in a final local because the anonymous callback below uses it to resolve the
        // preference keys.
        final Config config = GlobalConfig.getInstance(context);
        String url = GlobalConfig.getInstance(context).getUrlAuth();
        Api api = new Api();
        String body = configuration.toJSON().toString();
        AuthenticationRequest request = new AuthenticationRequest(url, body);
        ApiResponse response = new AuthenticationResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse result) {
                AuthenticationResponse res = (AuthenticationResponse) result;
                String pincode = Preferences.get(config.getPrefPinCodeId(),"",context);
                Preferences.set(config.getPrefPinCodeId(), pincode, context);
                //store new data
                Preferences.set(config.getPrefCustomerId(), res.getCustomerId(), context);
                Preferences.set(config.getPrefNewsUri(), res.getNewsUrlString(), context);
                Preferences.set(config.getPrefPhone(),res.getEmergencyNumberString(), context);
                // Success is reported only after every preference write above, so the listener can
                // read the new values straight away.
                listener.onAuthenticationSuccess();
            }
            @Override
            public void onFail(Exception e) {
                listener.onAuthenticationFail(e);
            }
        });
        api.execute(request, response);
    }
}
