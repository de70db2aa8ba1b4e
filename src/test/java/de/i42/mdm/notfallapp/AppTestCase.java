package de.i42.mdm.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticator;
import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticatorConfiguration;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorListener;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorMetod;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import stub.backend.StubBackend;

/**
 * Base of the app's tests. The app keeps process-wide singletons (configs, preferences, user, archive,
 * default EventBus, local broadcasts) that would carry one test's Context and subscribers into the next, while Robolectric
 * gives each test a new Application: they are dropped before each test. The stub backend runs for all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final String[][] SINGLETONS = {
            {"de.i42.mdm.notfallapp.core.util.GlobalConfig", "ourInstance"},
            {"de.i42.mdm.notfallapp.core.util.Preferences", "preferences"},
            {"de.i42.mdm.notfallapp.core.util.Preferences", "editor"},
            {"de.i42.mdm.notfallapp.core.model.User", "instance"},
            {"de.i42.mdm.notfallapp.archive.util.ArchiveConfig", "ourInstance"},
            {"de.i42.mdm.notfallapp.archive.model.ArchiveBundle", "ourInstance"},
            {"de.i42.countryinfo.util.CountryInfoConfig", "ourInstance"},
            {"de.i42.mdm.notfallapp.mdm.util.MDMConfig", "ourInstance"},
            {"de.i42.mdm.notfallapp.onboarding.util.OnBoardingConfig", "ourInstance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
    };

    protected Application app;
    protected StubBackend backend;

    @Before
    public void resetApp() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        backend = StubBackend.start();
        backend.reset();
    }

    /**
     * Activation as the onboarding does it: the device id and the group key stored, then the
     * authenticator registers the device at the stub backend and stores what it answers.
     */
    protected void activate(String deviceId) throws Exception {
        GlobalConfig config = GlobalConfig.getInstance(app);
        Preferences.set(config.getPrefDeviceId(), deviceId, app);
        Preferences.set(config.getPrefPinCodeId(), "i42-notfall", app);
        final boolean[] registered = {false};
        new DefaultAuthenticator(new DefaultAuthenticatorConfiguration(app, config, AuthenticatorMetod.CUSTOMER_GROUP),
                new AuthenticatorListener() {
                    @Override
                    public void onAuthenticationSuccess() {
                        registered[0] = true;
                    }

                    @Override
                    public void onAuthenticationFail(Exception e) {
                    }
                }, app).authenticate();
        waitFor(() -> registered[0]);
    }

    /** Feeds a GPS fix (time 1500000000000) to the device and delivers it; it must then be the one stored Location. */
    protected void feedFixAndAssertStored(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(1500000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        List<de.i42.location.model.Location> stored = de.i42.location.model.Location.getAll();
        assertEquals(1, stored.size());
        assertEquals(latitude, stored.get(0).latitude, 0);
        assertEquals(longitude, stored.get(0).longitude, 0);
        assertEquals(1500000000000L, stored.get(0).timestamp);
    }

    /** Runs the main looper until the condition holds (answers of the Api arrive on its own thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
