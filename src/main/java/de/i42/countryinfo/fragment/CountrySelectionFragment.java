/*
 * Lets the user choose countries in a two-section list: section 0 holds the countries whose server
 * ids CountryDAO has stored as selected, and section 1 holds all other countries, or only those
 * matching the search text while searching. On resume it either downloads the country list in the
 * background and imports it through CountryDAO, or rebuilds the lists from storage. A tap moves a
 * country between the sections and stores the change at once. prepareData and applyFilter rebuild
 * the three lists that the row count, row lookup and cell views all read, so these methods must
 * stay consistent with one another.
 */
package de.i42.countryinfo.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.i42.countryinfo.R;
import de.i42.countryinfo.api.CountryInfoListRequest;
import de.i42.countryinfo.api.CountryInfoListResponse;
import de.i42.countryinfo.dialog.NoInternetConnectionDialogBuilder;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.dao.CountryDAO;
import de.i42.countryinfo.util.CountryInfoConfig;
import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.core.listener.SearchViewListener;
import de.i42.mdm.notfallapp.core.ui.TextLargeTextView;
import de.i42.mdm.notfallapp.core.ui.TextTextView;
import de.i42.mdm.notfallapp.core.ui.list.DefaultListDataSource;
import de.i42.mdm.notfallapp.core.ui.list.DefaultListIndexPath;
import de.i42.mdm.notfallapp.core.ui.list.adapter.DefaultListAdapter;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own data source for DefaultListAdapter, so every count and view the list shows
 * comes from the overrides below.
 */
public class CountrySelectionFragment extends ListFragment implements
        SearchView.OnQueryTextListener,
        DefaultListDataSource,
        AdapterView.OnItemClickListener {

    ProgressBar progressBar;
    DefaultListAdapter adapter;
    SearchViewListener searchViewListener;

    /**
     * The three lists are replaced by prepareData and edited in place by onItemClick and
     * applyFilter; every row index the adapter hands back is an index into one of them.
     */
    List<Country> selectedCountires = new ArrayList<>();
    List<Country> unselectedCountries = new ArrayList<>();
    List<Country> filteredCountires = new ArrayList<>();
    /**
     * Keeps the last search text so that a rebuild or a deselected country is filtered the same
     * way as the rows already on screen.
     */
    String query = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_country_selection, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.country_selection_progress_bar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here rather than in onCreateView, so onResume, which reads
        // adapter.getCount(), relies on this having run first.
        adapter = new DefaultListAdapter(getContext(), this) {};
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A count of at most two triggers a network load, or the offline dialog when there is no
        // connection; a larger count only rebuilds the lists from what is already stored.
        if (adapter.getCount() <= 2) {
            if (!ConnectivityHelper.isOnline(getContext())) {
                // Offline with nothing loaded, pressing OK pops this fragment off the navigation
                // stack.
                NoInternetConnectionDialogBuilder.show(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigation.popTopMostFragment(getActivity());
                    }
                });
            } else {
                loadData();
            }
        } else {
            updateAfterLoadIsDone();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        applyFilter(query);
        adapter.notifyDataSetChanged();
        // Returning false leaves the SearchView free to carry out its default action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        applyFilter(newText);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public int getNumberOfSections() {
        // The count is fixed at two, so the section-1 header shows even while its list is empty.
        return 2;
    }

    @Override
    public int getNumberOfRowsInSection(int section) {
        if (section == 0) {
            return selectedCountires.size();
        } else {
            // setSearchViewListener must have been called before rows are counted or looked up,
            // since both read isSearching() for section 1.
            if (searchViewListener.isSearching()) {
                return filteredCountires.size();
            } else {
                return unselectedCountries.size();
            }
        }
    }

    @Override
    public View getViewForHeaderInSection(int section, View convertView) {
        TextLargeTextView textView = (TextLargeTextView)getLayoutInflater()
                .inflate(R.layout.item_country_selection_header, null);
        // Section 1 gets the plain countries header and every other section gets the
        // selected-countries header; convertView is not reused, so each call inflates a new view.
        String headerText = (section == 1) ? "LÄNDER" : "AUSGEWÄHLTE LÄNDER";
        textView.setText(headerText);
        return textView;
    }

    @Override
    public View getViewForCellAtIndexPath(DefaultListIndexPath indexPath, View convertView) {
        Country country = getCountryForIndexPath(indexPath);
        // Section 0 uses the selected-cell layout and section 1 uses the plain cell layout.
        if (indexPath.getSection() == 0) {
            return getSelectedCountryViewWithCountry(country);
        }

        return getUnselectedCountryViewWithCountry(country);
    }

    private View getSelectedCountryViewWithCountry(Country country) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_country_selection_cell_selected, null);
        TextTextView textView = (TextTextView) layout.findViewById(R.id.item_country_selection_cell_text);
        textView.setText(country.name);
        return layout;
    }

    private View getUnselectedCountryViewWithCountry(Country country) {
        TextTextView textView = (TextTextView)getLayoutInflater().inflate(R.layout.item_country_selection_cell, null);
        textView.setText(country.name);
        return textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter turns the flat list position into a section and row, and
        // getCountryForIndexPath then picks the list that is on screen for that section.
        DefaultListIndexPath indexPath = adapter.getIndexPathAtPosition(position);
        Country country = getCountryForIndexPath(indexPath);

        if (indexPath.getSection() == 0) {
            new CountryDAO().removeFromSelectedCountiresIds(getContext(), country.serverId);
            // A deselected country is appended at the end of the unselected list rather than put
            // back in sorted order; its order is only restored the next time prepareData runs.
            selectedCountires.remove(country);
            unselectedCountries.add(country);
            // Appended to the filtered list only when it matches the current query.
            if (country.name.toLowerCase().contains(query.toLowerCase())) filteredCountires.add(country);
        } else {
            new CountryDAO().addSelectedCountryId(getContext(), country.serverId);
            selectedCountires.add(country);
            unselectedCountries.remove(country);
            // Removing from the filtered list too keeps a newly selected country from also showing
            // in section 1 while a search is active.
            if (filteredCountires.contains(country)) filteredCountires.remove(country);
        }
        adapter.notifyDataSetChanged();
    }

    protected void loadData() {
        // The request runs on a background thread; both callbacks go through
        // updateAfterLoadIsDone, which moves the list changes back onto the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = getCountryInfoListUrl();
                CountryInfoListRequest request = new CountryInfoListRequest(url);

                new Api().execute(request, new CountryInfoListResponse(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        onCountryInfoListLoadDone(apiResponse);
                    }

                    @Override
                    public void onFail(Exception e) {
                        onCountryInfoListLoadFail(e);
                    }
                }));
            }
        });
    }

    private void onCountryInfoListLoadFail(Exception e) {
        // The lists are built from the countries stored so far, and the user is told why.
        updateAfterLoadIsDone();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DialogHelper.showAlertWithTitleAndMessage(activity.getString(R.string.error_header), e.getLocalizedMessage(), activity);
        }
    }

    private String getCountryInfoListUrl() {
        return CountryInfoConfig.getInstance(getActivity()).getCountryListUrl();
    }

    private void onCountryInfoListLoadDone(ApiResponse apiResponse) {
        // The response countries are imported before the lists are rebuilt, so prepareData reads
        // the freshly stored data.
        CountryInfoListResponse response = (CountryInfoListResponse) apiResponse;
        new CountryDAO().importFromJSONArray(response.getCountires());
        updateAfterLoadIsDone();
    }

    private void prepareData() {
        CountryDAO dao = new CountryDAO();
        // Selected ids come from CountryDAO storage; the unselected list is every stored country
        // except those ids, so no country appears in both sections.
        Integer[] ids = dao.getSelectedCountiresIds(getContext());
        selectedCountires = dao.getCountriesByIds(ids);
        unselectedCountries = dao.getCountiresByExcludingIds(ids);
        // Reapplying the kept query makes the rebuilt filtered list match the search that is still
        // on screen.
        applyFilter(query);
    }

    private void updateAfterLoadIsDone() {
        // The answer can arrive after the fragment has left its activity. Then getActivity()
        // returns null and nothing is updated.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lists the adapter reads change on the UI thread only.
                prepareData();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The row index must come from the same list getNumberOfRowsInSection counted, otherwise get()
     * would run past the list's end.
     */
    protected Country getCountryForIndexPath(DefaultListIndexPath indexPath) {
        if(indexPath.getSection() == 0){
            return selectedCountires.get(indexPath.getRow());
        } else {
            if (searchViewListener.isSearching()) {
                return filteredCountires.get(indexPath.getRow());
            } else {
                return unselectedCountries.get(indexPath.getRow());
            }
        }
    }

    public void setSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    private void applyFilter(String query) {
        // The filter is a case-insensitive substring match on the name; for example, the query
        // "GER" becomes "ger", which is found in "germany", so Germany is kept. Only unselected
        // countries are filtered, and section 0 never is.
        this.query = query;
        filteredCountires.clear();
        for (Country c : unselectedCountries) {
            if (c.name.toLowerCase().contains(query.toLowerCase())) filteredCountires.add(c);
        }
    }
}
