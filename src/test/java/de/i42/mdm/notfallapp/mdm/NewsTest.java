/*
 * Stores a news URI as activation would, opens the news tab and checks that its WebView loads
 * exactly that URI.
 */
package de.i42.mdm.notfallapp.mdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * The news tab with the news URI the activation stored.
 */
public class NewsTest extends AppTestCase {

    @Test
    public void newsTabLoadsTheStoredNewsUri() {
        // Set before the activity is built, so the news fragment finds the URI when it loads.
        Preferences.set(GlobalConfig.getInstance(app).getPrefNewsUri(), "http://localhost:8042/news", app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.drawable.item_tabbar_news).performClick();
        // Idle so the tab's fragment is attached before its WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = activity.findViewById(R.id.fragment_news_web_view);
        assertEquals("http://localhost:8042/news", shadowOf(web).getLastLoadedUrl());
    }
}
