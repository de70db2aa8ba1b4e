/*
 * Shows one country's sections for a topic as swipeable tabs, one tab per section. onCreate reads
 * the country name and the country and topic ids from the launching intent, loads the matching
 * sections through SectionDAO, then loads each section's subsections and wraps them in a
 * CountrySubsectionFragment titled with the section name. The adapter is filled completely before
 * it is attached to the pager, and the tab strip is linked to the pager last so it builds its tabs
 * from the adapter's page titles.
 */
package de.i42.countryinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import de.i42.countryinfo.R;
import de.i42.countryinfo.activity.adapter.ViewPageAdapter;
import de.i42.countryinfo.fragment.CountrySubsectionFragment;
import de.i42.countryinfo.model.Section;
import de.i42.countryinfo.model.Subsection;
import de.i42.countryinfo.model.dao.SectionDAO;
import de.i42.countryinfo.model.dao.SubsectionDAO;
import de.i42.mdm.notfallapp.core.activity.BaseModalTitleActivity;

import java.util.List;

public class CountrySectionActivity extends BaseModalTitleActivity {

    String countryName;
    Integer countryId;
    Integer topicId;
    List<Section> sections;

    // TabLayout
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPageAdapter viewPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_section);

        Intent intent = getIntent();
        countryName = intent.getStringExtra("countryName");
        // The ids arrive as string extras; for example "12" becomes 12, while a missing or
        // non-numeric extra makes Integer.valueOf throw NumberFormatException.
        countryId = Integer.valueOf(intent.getStringExtra("countryId"));
        topicId = Integer.valueOf(intent.getStringExtra("topicId"));
        setTitle(countryName);

        sections = new SectionDAO().getByCountryIdAndTopicId(countryId, topicId);

        tabLayout = (TabLayout) findViewById(R.id.country_section_tabs);
        viewPager = (ViewPager) findViewById(R.id.country_section_pager);
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager());
        SubsectionDAO subsectionDAO = new SubsectionDAO();

        // Tabs follow the order in which SectionDAO returns the sections; with no sections the
        // pager shows no pages.
        for (Section section : sections) {
            Integer sectionId = section.getId().intValue();
            List<Subsection> subsections = subsectionDAO.getByCountryIdAndTopicIdAndSectionId(countryId, topicId, sectionId);
            CountrySubsectionFragment countrySubsectionFragment = CountrySubsectionFragment.createInstance(countryId, topicId, sectionId, subsections);
            viewPageAdapter.addFragment(countrySubsectionFragment, section.name);
        }
        viewPager.setAdapter(viewPageAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
