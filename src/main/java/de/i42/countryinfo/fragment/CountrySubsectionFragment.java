package de.i42.countryinfo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.i42.countryinfo.R;
import de.i42.countryinfo.fragment.adapter.CountrySubsectionAdapter;
import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.Subsection;
import de.i42.countryinfo.model.dao.BrickDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one expandable group per subsection, each holding the text of its bricks for the given
 * country, topic and section.
 */
public class CountrySubsectionFragment extends Fragment {

    List<String> subsectionNames = new ArrayList<>();
    Map<String, List<String>> bricksMap = new HashMap<>();
    CountrySubsectionAdapter adapter;
    ExpandableListView listView;

    Integer countryId;
    Integer topicId;
    Integer sectionId;

    List<Subsection> subsections;

    /**
     * The lists are filled here, before onCreateView, so the adapter gets populated lists.
     */
    public static CountrySubsectionFragment createInstance(Integer countryId, Integer topicId, Integer sectionId, List<Subsection> subsections) {
        CountrySubsectionFragment fragment = new CountrySubsectionFragment();
        fragment.subsections = subsections;
        fragment.countryId = countryId;
        fragment.topicId = topicId;
        fragment.sectionId = sectionId;
        fragment.prepareData();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_country_subsection, container, false);
        listView = (ExpandableListView) layout.findViewById(R.id.country_subsection_list_view);
        adapter = new CountrySubsectionAdapter(getContext(), subsectionNames, bricksMap);
        listView.setAdapter(adapter);
        return layout;
    }

    private void prepareData() {
        // Cleared first so that a repeated call rebuilds the lists instead of appending to them.
        subsectionNames.clear();
        bricksMap.clear();
        BrickDAO brickDAO = new BrickDAO();

        for (Subsection s : subsections) {
            subsectionNames.add(s.name);
            List<Brick> bricks = brickDAO.getByCountryIdAndTopicIdAndSectionIdAndSubsectionId(countryId, topicId, sectionId, s.getId().intValue());
            List<String> brickTexts = new ArrayList<>();
            for (Brick b : bricks) {
                brickTexts.add(b.text);
            }
            // Keyed by subsection name, so two subsections with the same name share the bricks of
            // the later one, while the name appears twice in the group list.
            bricksMap.put(s.name, brickTexts);
        }
    }
}
