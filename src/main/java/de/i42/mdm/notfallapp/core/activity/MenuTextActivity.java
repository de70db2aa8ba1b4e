/*
 * Shows a heading and a scrollable body text inside the modal frame. Both strings come from the
 * starting intent's extras under keys supplied by GlobalConfig. The content container's padding is
 * removed on devices without a soft navigation bar.
 */
package de.i42.mdm.notfallapp.core.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.ui.BigHeaderTextView;
import de.i42.mdm.notfallapp.core.ui.TextTextView;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Navigation;

/**
 * Die {@code MenuTextActivity}-Klasse enthält den Code, um eine Überschrift und einen Text anzuzeigen.
 *
 */
public class MenuTextActivity extends BaseModalImageActivity {
    TextTextView textView;
    BigHeaderTextView headerTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_text);

        headerTextView = (BigHeaderTextView) findViewById(R.id.text_header);
        textView = (TextTextView) findViewById(R.id.text_text);
        // Lets the text view scroll its own content when the text is longer than the view.
        textView.setMovementMethod(new ScrollingMovementMethod());

        GlobalConfig config = GlobalConfig.getInstance(this);
        // getExtras returns null when the intent carries no extras, so the starting intent must
        // include them. A missing key yields null, which the text views show as empty.
        Bundle extras = getIntent().getExtras();
        String headerText = extras.getString(config.getExtraMenuHeader());
        String contentText = extras.getString(config.getExtraMenuText());

        headerTextView.setText(headerText);
        textView.setText(contentText);

        if (!Navigation.hasSoftNavigation(getResources())) {
            // no soft navigation bar, so the container needs no padding
            findViewById(R.id.activity_menu_text_content_container).setPadding(0, 0, 0, 0);
        }
    }
}
