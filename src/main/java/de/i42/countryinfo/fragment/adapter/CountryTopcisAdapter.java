/*
 * Passes a list to ArrayAdapter, which shows each item's toString in the given text view of the
 * row layout; the list is also kept in topics.
 */
package de.i42.countryinfo.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import java.util.List;

public class CountryTopcisAdapter<Topic> extends ArrayAdapter {

    List<Topic> topics;

    public CountryTopcisAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List topics) {
        super(context, resource, textViewResourceId, topics);
        this.topics = topics;
    }
}
