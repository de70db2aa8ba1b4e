/*
 * Runs the app's start the way the launcher would. It builds EntryPointActivity, takes the intent
 * that activity started and builds that screen from it, since Robolectric does not start
 * activities by itself. It prints the next screen's class and any menu text extra as plain text,
 * then renders the screen at 1080 by 1920 pixels into a PNG. The stub backend is started for the
 * run and stopped in finally.
 */
package de.i42.mdm.notfallapp.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.mdm.activity.EntryPointActivity;
import stub.backend.StubBackend;

/**
 * The start (README): launches the app as Android would, prints the screen that opens next and saves a
 * picture of it as target/app-launch.png. Not a test; surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        StubBackend.start();
        try {
            Activity entry = Robolectric.buildActivity(EntryPointActivity.class).setup().get();
            Intent next = shadowOf(entry).getNextStartedActivity();
            // The target class is resolved by name from the intent's component. The cast is
            // unchecked, hence the suppression.
            Class<? extends Activity> screenClass =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();

            System.out.println("Next screen: " + screenClass.getSimpleName());
            String text = next.getStringExtra(GlobalConfig.getInstance(screen).getExtraMenuText());
            if (text != null) {
                // The extra holds HTML; fromHtml turns it into text and trim drops the surrounding
                // whitespace.
                System.out.println(Html.fromHtml(text).toString().trim());
            }

            View root = screen.getWindow().getDecorView();
            // Measuring and laying out with exact sizes gives every view in the tree a fixed frame
            // before it is drawn into the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. FileOutputStream throws if the target
            // directory does not exist.
            File png = new File("target/app-launch.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            StubBackend.stop();
        }
    }
}
