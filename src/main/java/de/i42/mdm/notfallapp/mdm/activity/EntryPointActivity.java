/*
 * Chooses the first screen at app start from stored preferences and granted permissions. A stored
 * customer id plus location, camera and storage permissions goes straight to MainActivity. A
 * customer id without all three permissions goes to the permission screen, and no customer id goes
 * to onboarding. Terms not yet accepted override either of these with the terms screen. Unless it
 * jumps straight to MainActivity, it stays registered on EventBus, waiting for events that start
 * onboarding or the main app.
 */
package de.i42.mdm.notfallapp.mdm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import de.i42.mdm.notfallapp.core.util.DisplayHelper;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.core.util.StringHelper;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.onboarding.activity.TermsOfUseActivity;
import de.i42.mdm.notfallapp.onboarding.event.StartAppEvent;
import de.i42.mdm.notfallapp.onboarding.event.StartOnBoardingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EntryPointActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MDM", "-----------------------");
        Log.d("MDM", "Density: " + DisplayHelper.getDensity(this));
        Log.d("MDM", "-----------------------");

        // check if onboarding has already run
        String customerId = Preferences.get(GlobalConfig.getInstance(this).getPrefCustomerId(), "", this);
        // Boolean.valueOf yields true only for "true", ignoring case; any other stored text counts
        // as not accepted.
        Boolean termsOfUseAccepted = Boolean.valueOf(Preferences.get(GlobalConfig.getInstance(this).getPrefTermsOfUse(), "false", this));

        startAlarmManager();

        Intent nextActivityIntent = new Intent(this, OnBoardingActivity.class);

        // An empty customer id means onboarding has not produced one yet.
        if (!customerId.equals("")) {

            nextActivityIntent = new Intent(this, PermissionMDMActivity.class);

            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // Called directly with null, which the handler ignores. It finishes this activity,
                // and the return skips EventBus registration.
                this.onStartAppEvent(null);
                return;
            }
        }
        // Checked last, so the terms screen wins over both the permission screen and onboarding.
        // It receives the raw terms text as an extra.
        if (!termsOfUseAccepted) {
            nextActivityIntent = new Intent(this, TermsOfUseActivity.class);
            String rawResourceString = StringHelper.getStringFromRawRes(R.raw.terms_of_use, this);
            nextActivityIntent.putExtra(GlobalConfig.getInstance(this).getExtraMenuText(), rawResourceString);
        }
        startActivity(nextActivityIntent);
        // Registered after starting the next screen, so this activity can react to StartAppEvent
        // or StartOnBoardingEvent posted from later screens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStartOnBoarding(StartOnBoardingEvent onBoardingEvent) {
        Intent nextActivityIntent = new Intent(this, OnBoardingActivity.class);
        startActivity(nextActivityIntent);
    }

    @Subscribe
    public void onStartAppEvent(StartAppEvent startAppEvent) {
        Intent nextActivityIntent = new Intent(this, MainActivity.class);
        startActivity(nextActivityIntent);
        // finish takes this entry screen off the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    public void startAlarmManager() {
    }
}
