/*
 * Lists the countries whose ids CountryDAO has stored as selected, reloading them from storage on
 * every resume. Tapping a country posts an EventBus navigation event carrying a
 * CountryTopicsFragment for that country. Both the empty-state button and the manage button in the
 * list footer open CountrySelectionActivity. The empty-state image, text and button title are
 * handed to CustomizableListFragment through the overrides.
 */
package de.i42.countryinfo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import de.i42.countryinfo.R;
import de.i42.countryinfo.activity.CountrySelectionActivity;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.dao.CountryDAO;
import de.i42.mdm.notfallapp.core.event.ShowFragmentNavigationEvent;
import de.i42.mdm.notfallapp.core.ui.Button;
import de.i42.mdm.notfallapp.core.ui.list.CustomizableListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectedCountiresFragment extends CustomizableListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    ArrayAdapter<Country> adapter;
    Button manageButton;

    @Override
    public Drawable getDrawableImage() {
        return ContextCompat.getDrawable(getContext(), R.drawable.country_info_empty_view);
    }

    @Override
    public String getText() {
        return getString(R.string.empty_list_text);
    }

    @Override
    public String getButtonTitle() {
        return getString(R.string.empty_list_button_text);
    }

    @Override
    public void onButtonClicked() {
        Intent intent = new Intent(getActivity(), CountrySelectionActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Besides building the adapter over a new empty list, this registers the fragment as the item
     * click listener; onResume fills the list and relies on the adapter already existing.
     */
    @Override
    public ArrayAdapter getAdapter() {
        List<Country> list = new ArrayList<>();
        getListView().setOnItemClickListener(this);

        adapter = new ArrayAdapter<>(getContext(), R.layout.item_default_country_info_cell,
                R.id.item_default_country_info_cell_text, list);

        return adapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer holds the manage button and is added below the list rows, so it stays visible
        // under any number of countries.
        RelativeLayout buttonFooter = (RelativeLayout) ((LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.button_manage_selected_countries, null);
        manageButton = (Button) buttonFooter.findViewById(R.id.button_manage_selected_countires);
        manageButton.setOnClickListener(this);
        getListView().addFooterView(buttonFooter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before adding replaces the previous contents, so countries deselected on the
        // selection screen disappear when the user comes back.
        adapter.clear();
        adapter.addAll(getSelectedCountries());
        adapter.notifyDataSetChanged();
        refreshUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For header and footer positions ListView reports an item id of -1, so a tap on the
        // manage-button footer is ignored here rather than read as a country.
        if (id == -1) return;
        Country c = adapter.getItem(position);

        CountryTopicsFragment fragment = new CountryTopicsFragment();
        // setCountry must run before the fragment is shown, because CountryTopicsFragment reads
        // the country, or its stored server id, when creating its view.
        fragment.setCountry(c);
        EventBus.getDefault().post(new ShowFragmentNavigationEvent(fragment));
    }

    @Override
    public void onClick(View v) {
        onButtonClicked();
    }

    private List<Country> getSelectedCountries() {
        CountryDAO dao = new CountryDAO();
        Integer[] ids = dao.getSelectedCountiresIds(getContext());
        return dao.getCountriesByIds(ids);
    }
}
