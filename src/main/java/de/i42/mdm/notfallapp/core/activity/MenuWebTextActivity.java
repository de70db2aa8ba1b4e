/*
 * Inflates a layout with a header and a WebView and only looks up both views. It loads no page and
 * sets no text, and it uses the plain action bar activity rather than the modal frame.
 */
package de.i42.mdm.notfallapp.core.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.ui.BigHeaderTextView;

public class MenuWebTextActivity extends AppCompatActivity {
    WebView webView;
    BigHeaderTextView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_web_text);

        headerView = (BigHeaderTextView) findViewById(R.id.menu_web_text_header);
        webView = (WebView) findViewById(R.id.menu_web_text_web_view);
    }
}
