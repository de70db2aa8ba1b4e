/*
 * Passes a list of countries to ArrayAdapter, which shows each item's toString (for Country, its
 * name) in the given text view of the row layout.
 */
package de.i42.countryinfo.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.List;

public class SelectedCountiresAdapter<Country> extends ArrayAdapter {

    public SelectedCountiresAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List countries) {
        super(context, resource, textViewResourceId, countries);
    }
}
