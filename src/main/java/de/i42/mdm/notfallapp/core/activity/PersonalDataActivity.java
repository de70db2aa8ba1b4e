/*
 * Edits the user's name, phone, email and birthday, backed by the shared User instance. populate
 * fills the form from User when the screen is created. Tapping the birthday field opens a date
 * picker, and a picked date is written to User at once as Unix seconds. onSaveClick copies the
 * four text fields into User, sends the user configuration through Pinger only when the device is
 * online, and then shows a confirmation dialog in either case.
 */
package de.i42.mdm.notfallapp.core.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.model.User;
import de.i42.mdm.notfallapp.core.pinger.Pinger;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Die {@code PersonalDataActivity}-Klasse bearbeitet das das Formular für die persönliche Daten des Nutzers.
 *
 */
public class PersonalDataActivity extends BaseModalImageActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    EditText birthdayEditText;
    EditText firstnameEditText;
    EditText lastnameEditText;
    EditText phoneEditText;
    EditText emailEditText;

    DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);

        birthdayEditText = (EditText) findViewById(R.id.personal_data_birthday);
        firstnameEditText = (EditText) findViewById(R.id.personal_data_firstname);
        lastnameEditText = (EditText) findViewById(R.id.personal_data_lastname);
        phoneEditText = (EditText) findViewById(R.id.personal_data_phone);
        emailEditText = (EditText) findViewById(R.id.personal_data_email);

        birthdayEditText.setOnClickListener(this);

        populate();
    }

    /**
     * Speichert die persönliche Daten dem Benutzer.
     * @param view
     */
    public void onSaveClick(View view) {
        User user = User.getInstance(this);
        user.setFirstname(firstnameEditText.getText().toString());
        user.setLastname(lastnameEditText.getText().toString());
        user.setPhone(phoneEditText.getText().toString());
        user.setEMail(emailEditText.getText().toString());

        if (ConnectivityHelper.isOnline(this)) {
            new Pinger(this).sendUserConfig();
        }

        showSaveDoneMessage();
    }

    private void showSaveDoneMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_data_save_done_title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do here
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View view) {

        // Only the birthday field is registered with this listener.
        if (view.equals(birthdayEditText)) {
            Date date = getBirthday();

            // Without a stored birthday, the picker opens on today's date.
            if (date == null) {
                date = new Date();
            }

            Calendar c = new GregorianCalendar();
            c.setTime(date);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH and DatePickerDialog both count months from 0, so the month passes
            // through unchanged.
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
            datePickerDialog.show();
        }

    }

    private boolean hasBirthday() {
        return !User.getInstance(this).getBirthday().isEmpty();
    }

    /**
     * Erhält das Geburtsdatum des Benutzers.
     * @return das Geburtsdatum von einem Benutzer
     */
    private Date getBirthday() {
        String dateString = User.getInstance(this).getBirthday();

        if (!dateString.isEmpty()) {
            // The stored birthday is whole seconds. Multiplying by 1000L makes the arithmetic
            // long: for example, 1500000000 s gives 1500000000000 ms, which is beyond the int
            // range.
            Integer timestamp = Integer.valueOf(dateString);
            return new Date(1000L * timestamp);
        }

        return null;
    }

    private String formatDate(Date date) {
        // The date is formatted in the default time zone, which matches the local-midnight date
        // built in onDateSet.
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    // Callback on date select in DatePickerDialog
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The date is built at local midnight from the picker's values; the month is again
        // zero-based.
        Date date = new GregorianCalendar(year, month, day).getTime();

        birthdayEditText.setText(formatDate(date));


        // Integer division truncates to whole seconds, which is the unit getBirthday multiplies
        // back by 1000.
        Long timestamp = date.getTime() / 1000L;
        User.getInstance(this).setBirthday(String.valueOf(timestamp));
    }

    /**
     * Füllt das Formular mit den Daten der vorhandenen Benutzer.
     */
    private void populate() {
        User user = User.getInstance(this);

        firstnameEditText.setText(user.getFirstname());
        lastnameEditText.setText(user.getLastname());
        phoneEditText.setText(user.getPhone());
        emailEditText.setText(user.getEMail());

        Date birthday = getBirthday();

        // With no stored birthday, the field keeps whatever the layout shows.
        if (birthday != null) {
            birthdayEditText.setText(formatDate(birthday));
        }
    }

}
