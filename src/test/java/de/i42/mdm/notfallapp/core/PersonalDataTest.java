/*
 * Walks the personal data form end to end. It opens the form from the main screen's first drawer
 * entry, picks a birthday in the date dialog, fills the text fields and taps save. It then checks
 * the stored user, the profile the stub backend received and the form refilled on reopening. The
 * device is activated first so that the profile upload is accepted, and the same intent is reused
 * to open the form a second time.
 */
package de.i42.mdm.notfallapp.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.activity.PersonalDataActivity;
import de.i42.mdm.notfallapp.core.model.User;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;

/**
 * The personal data form, opened from the main screen's drawer.
 */
public class PersonalDataTest extends AppTestCase {

    @Test
    public void savedFieldsAndPickedBirthdayAreStoredAndSent() throws Exception {
        activate("t2-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(de.i42.mdm.notfallapp.mdm.R.id.base_drawer_navigation_view))
                .getMenu().performIdentifierAction(0, 0);
        // performIdentifierAction(0, 0) runs the menu item with id 0. Robolectric only records the
        // intent this starts, so the form activity is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PersonalDataActivity form = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();

        form.findViewById(R.id.personal_data_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Months are zero-based in both DatePicker and GregorianCalendar, so 4 here is May, shown
        // later as 17.05.1980.
        picker.updateDate(1980, 4, 17);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The birthday is kept as a string of whole seconds since the epoch. The value is local
        // midnight of the picked day in milliseconds, divided by 1000.
        String birthday = String.valueOf(new GregorianCalendar(1980, 4, 17).getTimeInMillis() / 1000);
        assertEquals(birthday, User.getInstance(app).getBirthday());

        type(form, R.id.personal_data_firstname, "Max");
        type(form, R.id.personal_data_lastname, "Mustermann");
        type(form, R.id.personal_data_phone, "0301234");
        type(form, R.id.personal_data_email, "max@example.org");
        ArrayList<View> save = new ArrayList<>();
        // The save control is found by its label text rather than by an id, and the first match is
        // clicked.
        form.getWindow().getDecorView().findViewsWithText(save, form.getString(R.string.layout_personal_data_save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();

        assertEquals(form.getString(R.string.personal_data_save_done_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        User user = User.getInstance(app);
        assertEquals("Mustermann", user.getLastname());
        assertEquals("max@example.org", user.getEMail());
        // The fields are stored at once, but the upload runs asynchronously. The test therefore
        // waits for the user to be marked synced before reading what the backend received.
        waitFor(user::isSynced);
        // The uploaded fields sit under config.value of the first profile the backend recorded.
        JsonObject sent = backend.getProfiles().get(0).getAsJsonObject("config").getAsJsonObject("value");
        assertEquals("Max", sent.get("firstname").getAsString());
        assertEquals("0301234", sent.get("phone").getAsString());
        assertEquals(birthday, sent.get("birthday").getAsString());

        // Reopened, the form shows the stored data.
        form = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
        assertEquals("17.05.1980", ((EditText) form.findViewById(R.id.personal_data_birthday)).getText().toString());
        assertEquals("Max", ((EditText) form.findViewById(R.id.personal_data_firstname)).getText().toString());
    }

    private static void type(PersonalDataActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
