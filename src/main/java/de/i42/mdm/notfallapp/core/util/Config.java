package de.i42.mdm.notfallapp.core.util;

/**
 * Legt fest, welchen Namen die Datenbank und das Preferences File haben soll
 */
public interface Config {

    String getTag();

    String getDBName();

    String getRegisterKey();
    String getUrlRegister();
    String getUrlAuth();
    String getUrlData();
    String getOldApiUrl();

    String getPreferencesFileName();

    /**
     * @return the name of the primary font
     */
    String getPrimaryFont();

    /**
     * @return the name of the secondary font
     */
    String getSecondaryFont();

    /**
     * The getPref* methods return key names under which values are stored in the preferences file,
     * not the stored values themselves.
     */
    String getPrefApiTimestamp();

    String getPrefDeviceId();

    String getPrefPinCodeId();

    String getPrefCustomerId();

    String getPrefCheckinId();

    String getPrefTrackingId();

    String getPrefEmergencyId();

    String getPrefTermsOfUse();

    String getPrefPhone();

    /**
     * Preference konfiguration für die RSS uri
     */
    String getPrefNewsUri();

    /**
     * Überschrift des Extra-Menüs
     */
	String getExtraMenuHeader();

    /**
     * Text des Extra-Menüs
     */
    String getExtraMenuText();

    /**
     * Coordinates are saved as doubles but read back as strings.
     */
    void saveLatitude(double latitude);

    String getLatitude();

    void saveLongitude(double longitude);

    String getLongitude();
}
