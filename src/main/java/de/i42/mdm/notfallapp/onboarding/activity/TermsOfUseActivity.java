/*
 * Shows terms-of-use HTML from the launching intent in a transparent WebView, with buttons to
 * decline or accept. Declining only shows an informational dialog and leaves the screen open.
 * Accepting stores "true" under the terms-of-use preference key, posts a StartOnBoardingEvent on
 * the default EventBus and finishes the activity.
 */
package de.i42.mdm.notfallapp.onboarding.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;
import de.i42.mdm.notfallapp.onboarding.R;
import de.i42.mdm.notfallapp.onboarding.event.StartOnBoardingEvent;

import org.greenrobot.eventbus.EventBus;

public class TermsOfUseActivity extends BaseModalImageActivity {

    WebView webView;

    LinearLayout buttonsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        hideCloseButton();

        // The extra's name comes from GlobalConfig, so the sender must put the HTML under the same
        // key. If the extra is missing, html is null.
        String key = GlobalConfig.getInstance(this).getExtraMenuText();
        String html = getIntent().getStringExtra(key);

        webView = (WebView) findViewById(R.id.terms_of_use_web_view);
        // With the asset folder as base URL, relative references in the HTML, such as images or
        // stylesheets, resolve to files in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        // A transparent background lets the activity's own background show behind the text.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Remote debugging of the app's WebViews only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Button btn_terms_of_use_disclaim = (Button) findViewById(R.id.terms_terms_of_use_button_disclaim);
        btn_terms_of_use_disclaim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining stores nothing and does not finish the activity, so the user stays on
                // this screen until accepting.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TermsOfUseActivity.this);
                alertDialogBuilder
                        .setTitle(getResources().getString(R.string.terms_of_use_error_header))
                        .setMessage(getResources().getString(R.string.terms_of_use_error_text))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        Button btn_terms_of_use_accept = (Button) findViewById(R.id.terms_of_use_button_accept);
        btn_terms_of_use_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String key = GlobalConfig.getInstance(TermsOfUseActivity.this).getPrefTermsOfUse();
                // The flag is stored as the string "true", not as a boolean, so readers of this
                // preference must compare against that string.
                Preferences.set(key, "true", TermsOfUseActivity.this);

                EventBus.getDefault().post(new StartOnBoardingEvent());
                // The event is posted before finish, so its subscribers are notified while this
                // activity is still open.
                finish();
            }
        });
    }

}
