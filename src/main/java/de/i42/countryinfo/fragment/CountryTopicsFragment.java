/*
 * Shows the topics stored for one country. Each time the fragment resumes it downloads the info
 * data for all selected countries through CountryInfoDataRequest, unless the device is offline, in
 * which case a dialog pops the fragment. The downloaded topics, sections, subsections and bricks
 * are saved through their DAOs on the callback, and the list is then refilled on the UI thread
 * with this country's topics. Tapping a topic starts CountrySectionActivity with the country and
 * topic ids. The country arrives through setCountry, which also puts its server id into the
 * arguments so that a recreated fragment can look the country up again.
 */
package de.i42.countryinfo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.i42.countryinfo.R;
import de.i42.countryinfo.activity.CountrySectionActivity;
import de.i42.countryinfo.api.CountryInfoDataRequest;
import de.i42.countryinfo.api.CountryInfoDataResponse;
import de.i42.countryinfo.dialog.NoInternetConnectionDialogBuilder;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.Topic;
import de.i42.countryinfo.model.dao.BrickDAO;
import de.i42.countryinfo.model.dao.CountryDAO;
import de.i42.countryinfo.model.dao.SectionDAO;
import de.i42.countryinfo.model.dao.SubsectionDAO;
import de.i42.countryinfo.model.dao.TopicsDAO;
import de.i42.countryinfo.util.CountryInfoConfig;
import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.core.ui.BigHeaderTextView;
import de.i42.mdm.notfallapp.core.util.ConnectivityHelper;
import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.Navigation;

import java.util.List;

public class CountryTopicsFragment extends Fragment implements AdapterView.OnItemClickListener {

    BigHeaderTextView titleView;
    ListView listView;
    ArrayAdapter adapter;
    ProgressBar progressBar;
    Country country;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root takes no layout params from the
        // container.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_country_topics, null);
        titleView = (BigHeaderTextView) layout.findViewById(R.id.country_topics_title);
        listView = (ListView) layout.findViewById(android.R.id.list);
        progressBar = (ProgressBar) layout.findViewById(R.id.country_topics_progress_bar);

        // setCountry must have been called before the view is created. A fragment the system
        // recreates finds its country again by the server id that setCountry kept in the arguments.
        if (country == null) {
            country = (Country) new CountryDAO().findById(getArguments().getInt("countryServerId"));
        }
        titleView.setText(country.name);

        listView.setOnItemClickListener(this);

        // ArrayAdapter shows each item's toString() in the given text view, so each row's label is
        // whatever Topic.toString() returns.
        adapter = new ArrayAdapter(getContext(), R.layout.item_default_country_info_cell,
                R.id.item_default_country_info_cell_text);
        listView.setAdapter(adapter);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the selection list, a download starts on every resume, so returning to this
        // screen fetches the data again.
        if (!ConnectivityHelper.isOnline(getContext())) {
            NoInternetConnectionDialogBuilder.show(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Navigation.popTopMostFragment(getActivity());
                }
            });
        } else {
            loadData();
        }
    }

    private void loadData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = getCountryInfoDataUrl();
                // The request carries the ids of all selected countries, not only this one; the
                // topics shown are filtered down to this country afterwards by getTopics.
                Integer ids[] = getSelectedCountriesIds();
                CountryInfoDataRequest request = new CountryInfoDataRequest(url, ids);

                new Api().execute(request, new CountryInfoDataResponse(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        CountryInfoDataResponse response = (CountryInfoDataResponse) apiResponse;
                        // All four kinds of records are saved before updateAfterLoadIsDone runs,
                        // so the topic list it reads already holds the new data.
                        new TopicsDAO().save(response.getTopics());
                        new SectionDAO().save(response.getSections());
                        new SubsectionDAO().save(response.getSubsections());
                        new BrickDAO().save(response.getBricks());
                        updateAfterLoadIsDone();
                    }

                    @Override
                    public void onFail(Exception e) {
                        onCountryInfoDataLoadFail(e);
                    }
                }));
            }
        });
    }

    private String getCountryInfoDataUrl() {
        return CountryInfoConfig.getInstance(getActivity()).getCountryDataUrl();
    }

    private Integer[] getSelectedCountriesIds() {
        return new CountryDAO().getSelectedCountiresIds(getActivity());
    }

    private void updateAfterLoadIsDone() {
        // A response that arrives after the fragment has left its activity finds getActivity()
        // null and updates nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    List<Topic> topics = getTopics();
                    // With no topics for this country, the adapter keeps its previous rows instead
                    // of being cleared.
                    if (topics.size() > 0) {
                        adapter.clear();
                        adapter.addAll(topics);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private List<Topic> getTopics() {
        return new TopicsDAO().getByCountry(country);
    }

    /**
     * Stores the country both in the field for immediate use and as "countryServerId" in the
     * arguments, so onCreateView can reload it if the field is empty.
     */
    public void setCountry(Country country) {
        this.country = country;
        Bundle arguments = new Bundle();
        arguments.putInt("countryServerId", country.serverId);
        setArguments(arguments);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Topic topic = (Topic) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), CountrySectionActivity.class);
        // The ids travel as strings, built by concatenating with "", so CountrySectionActivity
        // must read them with the string extra getters.
        intent.putExtra("countryId", "" + country.getId());
        // The title extra joins country and topic with a comma, for example a country name, a
        // comma and space, then the topic name.
        intent.putExtra("countryName", country.name + ", " + topic.name);
        intent.putExtra("topicId", "" + topic.getId());
        getActivity().startActivity(intent);
    }

    public void onCountryInfoDataLoadFail(Exception exception) {
        // The topics stored so far stay, the progress bar is hidden and the user is told why.
        updateAfterLoadIsDone();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DialogHelper.showAlertWithTitleAndMessage(activity.getString(R.string.error_header), exception.getLocalizedMessage(), activity);
        }
    }
}
