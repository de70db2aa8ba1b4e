package de.i42.mdm.notfallapp.core.activity;

import android.os.Bundle;

/**
 * Modal screen like {@link BaseModalImageActivity}, whose toolbar shows the activity's title
 * (set with setTitle).
 */
public class BaseModalTitleActivity extends BaseModalImageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseModalImageActivity hides the title; here the toolbar shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
}
