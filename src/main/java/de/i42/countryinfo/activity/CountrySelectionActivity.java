/*
 * Hosts the country list fragment with a search field in the title area. The layout must be set
 * before the fragment with id android.R.id.list can be looked up; that fragment then receives the
 * search view's text changes and can ask this activity through isSearching whether the search
 * field is open.
 */
package de.i42.countryinfo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import de.i42.countryinfo.R;
import de.i42.countryinfo.fragment.CountrySelectionFragment;
import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;
import de.i42.mdm.notfallapp.core.listener.SearchViewListener;

public class CountrySelectionActivity extends BaseModalImageActivity implements SearchViewListener {

    CountrySelectionFragment countrySelectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_selection);

        FragmentManager fragmentManager = getSupportFragmentManager();
        countrySelectionFragment = (CountrySelectionFragment) fragmentManager.findFragmentById(android.R.id.list);
        countrySelectionFragment.setSearchViewListener(this);

        getSearchView().setOnQueryTextListener(countrySelectionFragment);
        showSearchView();
    }

    @Override
    public boolean isSearching() {
        // A search counts as active while the search view is expanded rather than iconified.
        return !getSearchView().isIconified();
    }
}
