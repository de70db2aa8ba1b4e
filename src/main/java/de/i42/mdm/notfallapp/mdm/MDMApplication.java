package de.i42.mdm.notfallapp.mdm;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * Application der MDM-App: öffnet beim Start die Datenbank (ActiveAndroid) für Länderinfos und Positionen.
 */
public class MDMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this, GlobalConfig.getInstance(this).getDBName());
    }
}
