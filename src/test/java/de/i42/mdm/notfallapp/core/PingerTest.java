/*
 * Checks how the stub backend's answers to a ping or a profile upload change device state: the
 * stored API timestamp, the emergency id, the saved locations and the user's synced flag. Each
 * test first runs against a device that is not activated, which the server refuses. It then runs
 * against an activated device or a hand-made server. Where a failure changes nothing observable,
 * waitForApi waits for both the request and the answer handling to finish before asserting that
 * the state stayed the same.
 */
package de.i42.mdm.notfallapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;

import de.i42.libapi.Api;
import de.i42.location.model.Location;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.model.User;
import de.i42.mdm.notfallapp.core.pinger.Pinger;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import stub.backend.StubBackend;

/**
 * What a ping's and a profile upload's answer change on the device.
 */
public class PingerTest extends AppTestCase {

    @Test
    public void failedPingKeepsAllSuccessfulPingStoresTimestampResetsAndKeepsNewestLocation() throws Exception {
        GlobalConfig config = GlobalConfig.getInstance(app);
        Preferences.set(config.getPrefApiTimestamp(), "111", app);
        Preferences.set(config.getPrefEmergencyId(), "2", app);
        // Two saved fixes, the newer one (timestamp 2000) at 48.1, 11.5. After a successful ping
        // only that one should remain.
        new Location(52.0, 13.0, 1000L).save();
        new Location(48.1, 11.5, 2000L).save();

        // Not activated: the server refuses the ping (403).
        new Pinger(app).ping();
        waitForApi(1);
        assertEquals(2, Location.getAll().size());
        assertEquals("111", Preferences.get(config.getPrefApiTimestamp(), "", app));
        assertEquals("2", Preferences.get(config.getPrefEmergencyId(), "", app));

        activate("t2-device");
        // Seconds since the epoch, taken before the ping, as a lower bound for the timestamp the
        // answer stores.
        long before = System.currentTimeMillis() / 1000;
        new Pinger(app).ping();
        waitFor(() -> Location.getAll().size() == 1);
        List<Location> kept = Location.getAll();
        // The kept fix has latitude 48.1, so the one with the larger timestamp survived.
        assertEquals(48.1, kept.get(0).latitude, 0);
        assertTrue(Long.parseLong(Preferences.get(config.getPrefApiTimestamp(), "", app)) >= before);
        // The server took the alarm over (reset).
        assertEquals("0", Preferences.get(config.getPrefEmergencyId(), "", app));
    }

    @Test
    public void answerWithoutTimestampKeepsTheStoredOne() throws Exception {
        GlobalConfig config = GlobalConfig.getInstance(app);
        Preferences.set(config.getPrefApiTimestamp(), "111", app);
        new Location(52.0, 13.0, 1000L).save();
        new Location(48.1, 11.5, 2000L).save();

        // A server that accepts the ping but sends no timestamp (taken as 0).
        StubBackend.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubBackend.PORT), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Length 2 is the byte count of "{}", an empty JSON object with no timestamp field.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            new Pinger(app).ping();
            // A successful answer drops the older location.
            waitFor(() -> Location.getAll().size() == 1);
            // "111" stays because an answer without a timestamp, read as 0, does not overwrite it.
            assertEquals("111", Preferences.get(config.getPrefApiTimestamp(), "", app));
        } finally {
            server.stop(0);
            StubBackend.start();
        }
    }

    @Test
    public void profileMarkedSyncedOnlyWhenTheServerTookIt() throws Exception {
        User user = User.getInstance(app);
        user.setFirstname("Max");
        // Changing a field marks the user unsynced until the server accepts the profile.
        assertFalse(user.isSynced());

        new Pinger(app).sendUserConfig();
        waitForApi(1);
        // The server refused the upload while the device was not activated, so the flag stays
        // false.
        assertFalse(user.isSynced());

        activate("t2-device");
        new Pinger(app).sendUserConfig();
        waitFor(user::isSynced);
        assertEquals("Max", backend.getProfiles().get(0).getAsJsonObject("config")
                .getAsJsonObject("value").get("firstname").getAsString());
    }

    /** Waits until the backend has the given number of requests and the Api has handled the answer. */
    private void waitForApi(int requests) throws Exception {
        // First wait: the request has reached the backend.
        waitFor(() -> backend.getRequests().size() == requests);
        // Second wait: no thread is still running code of Api or of its nested and anonymous
        // classes, whose names start with the same prefix. Only then has the answer been handled.
        waitFor(() -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(Api.class.getName())) {
                        return false;
                    }
                }
            }
            return true;
        });
    }
}
