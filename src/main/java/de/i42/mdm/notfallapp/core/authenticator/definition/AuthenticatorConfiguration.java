/*
 * Builds the JSON body of an authentication request: the stored device id, the method name, a
 * parameter object and an info object describing the device and the app. Subclasses supply the
 * context, config and method. getParameters and saveParameters use the same pin preference key, so
 * a pin stored through saveParameters is sent on the next request as groupId.
 */
package de.i42.mdm.notfallapp.core.authenticator.definition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticatorConfiguration {

    private final Context context;
    private final AuthenticatorMetod metod;
    private final Config config;

    protected AuthenticatorConfiguration(Context context, Config config, AuthenticatorMetod metod) {
        this.context = context;
        this.config = config;
        this.metod = metod;
    }

    public String getDevice(){
        return Preferences.get(config.getPrefDeviceId(), "", context);
    }

    public String getMethod(){
        return this.metod.toString();
    }

    public Map<String,Object> getParameters(){
        Map<String, Object> params = new HashMap<>();
        // The value under groupId comes from the preference key that saveParameters writes the pin
        // to.
        params.put("groupId", Preferences.get(config.getPrefPinCodeId(),"",context));
        return params;
    }

    public void saveParameters(Map<String, Object> values){
        // Only a non-null pin is stored, and other keys are ignored. A pin value that is not a
        // String throws ClassCastException.
        if(values.containsKey("pin")) {
            String pin = (String) values.get("pin");
            if(pin != null){
                Preferences.set(config.getPrefPinCodeId(), pin,context);
            }
        }
    }

    public Map<String,Object> getInfos(){
        Map<String, Object> infos = new HashMap<>();
        infos.put("vendor", Build.MANUFACTURER + ", " + Build.MODEL);
        // For example, SDK level 30 with release 11 gives "android(30), 11".
        infos.put("os", "android("+Build.VERSION.SDK_INT+"), " + Build.VERSION.RELEASE);
        infos.put("appVersion", getAppVersion());
        return infos;
    }

    public JSONObject toJSON(){
        JSONObject req = new JSONObject();
        try {
            req.put("device", getDevice());
            req.put("method", getMethod());
            // Each map is wrapped in its own JSONObject, so parameter and infos appear as nested
            // objects.
            req.put("parameter", new JSONObject(getParameters()));
            req.put("infos", new JSONObject(getInfos()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    /**
     * Returns the name and code as "name(code)", for example "1.2(7)". It returns an empty string
     * if the package cannot be found.
     */
    protected String getAppVersion() {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version  = pInfo.versionName + "(" + pInfo.versionCode+")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
