/*
 * Sends two kinds of requests to the data URL: a ping with the latest stored location and the
 * stored check-in and emergency values, and an upload of the user profile. Both read the device
 * and customer ids from preferences. A successful ping may store the server timestamp, may reset
 * the emergency value to "0", and prunes stored locations. A successful upload can mark the
 * profile synced. Failures of either request are ignored.
 */
package de.i42.mdm.notfallapp.core.pinger;

import android.content.Context;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.location.model.Location;
import de.i42.mdm.notfallapp.core.api.ConfigRequest;
import de.i42.mdm.notfallapp.core.api.ConfigResponse;
import de.i42.mdm.notfallapp.core.api.RingRequest;
import de.i42.mdm.notfallapp.core.api.RingResponse;
import de.i42.mdm.notfallapp.core.model.User;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.List;

import org.json.JSONObject;

public class Pinger implements Pingable {

    Api api;
    Context context;

    public Pinger(Context context) {
        this.context = context;
    }

    @Override
    public void ping() {
        List<Location> locations = Location.getAll();
        // Coordinates 0.0/0.0 are sent when no location is stored.
        Double lon = 0.0;
        Double lat = 0.0;
        if ( locations.size()>0 ) {
            // Takes the last entry of the list returned by Location.getAll.
            Location l = locations.get(locations.size()-1);
            lat = l.latitude;
            lon = l.longitude;
        }

        GlobalConfig config = GlobalConfig.getInstance(context);
        final String deviceIdKey = config.getPrefDeviceId();
        String customerIdKey = config.getPrefCustomerId();
        final String emergencyIdkey = config.getPrefEmergencyId();
        final String checkinKey = config.getPrefCheckinId();
        String deviceId = Preferences.get(deviceIdKey, "", context);
        String customerId =  Preferences.get(customerIdKey, "", context);
        String url = config.getUrlData();
        // A missing key defaults to 0. A stored value that is not an integer makes Integer.valueOf
        // throw NumberFormatException before any request is sent.
        int ci = Integer.valueOf(Preferences.get(checkinKey, "0", context));
        int ei = Integer.valueOf(Preferences.get(emergencyIdkey, "0", context));
        api = new Api();
        RingRequest rr = new RingRequest(deviceId, customerId, url, lat, lon, ci, ei);
        ApiResponse res = new RingResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse result) {
                RingResponse ring = (RingResponse)result;
                long t = ring.getApiTimestamp();
                // A timestamp of zero or less is not stored, so the previous value is kept.
                if(t>0) {
                    Preferences.set(config.getPrefApiTimestamp(), String.valueOf(t), context);
                }
                if(ring.isReseted()){
                    Preferences.set(emergencyIdkey, "0", context);
                }
                // Pruning happens only after a successful ping, so after a failure every stored
                // location is kept for the next attempt.
                Location.deleteAllButLast();
            }
            @Override
            public void onFail(Exception e) {
            }
        }
        );
        api.execute(rr, res);
    }

    @Override
    public void sendUserConfig() {
        GlobalConfig config = GlobalConfig.getInstance(context);
        final String deviceIdKey = config.getPrefDeviceId();
        String customerIdKey = config.getPrefCustomerId();
        String deviceId = Preferences.get(deviceIdKey, "", context);
        String customerId =  Preferences.get(customerIdKey, "", context);
        String url = config.getUrlData();
        // Kept in a final local so the callback can compare the exact payload that was sent.
        final JSONObject json = User.getInstance(context).toJsonObject();
        ConfigRequest configRequest = new ConfigRequest(deviceId, customerId, url, json);


        ConfigResponse configResponse = new ConfigResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse result) {
                // The data is marked synced only on success, and only if it was not changed while
                // the request ran. Otherwise the flag stays at its "0" value.
                if (json.toString().equals(User.getInstance(context).toJsonObject().toString())) {
                    User.getInstance(context).setSynced(User.USER_DATA_SYNCED_VALUE);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });

        // Uses a new Api instance rather than the api field, which only ping assigns.
        new Api().execute(configRequest, configResponse);
    }
}
