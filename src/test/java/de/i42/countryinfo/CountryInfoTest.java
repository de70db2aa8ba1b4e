/*
 * The tests walk the country information screens as a user does, from MainActivity's news tab to
 * the selected countries, the manage screen, a country's topics and a topic's sections, with the
 * country list served by the StubBackend inherited from AppTestCase. The helpers share one path:
 * openSelectedCountries, then openManage, which pauses the main screen and builds
 * CountrySelectionActivity from its recorded intent, then row taps, then closeManage. Loads happen
 * off the test thread, so waitFor polls until rows, fragments or dialogs show. texts() reads the
 * first text of each row, so headers, countries and footers compare as one list.
 */
package de.i42.countryinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.i42.countryinfo.activity.CountrySectionActivity;
import de.i42.countryinfo.activity.CountrySelectionActivity;
import de.i42.countryinfo.fragment.CountryTopicsFragment;
import de.i42.countryinfo.fragment.SelectedCountiresFragment;
import de.i42.countryinfo.model.dao.CountryDAO;
import de.i42.mdm.notfallapp.AppTestCase;
import de.i42.mdm.notfallapp.core.util.Navigation;
import de.i42.mdm.notfallapp.mdm.activity.MainActivity;
import stub.backend.StubBackend;

/**
 * Country information as a traveller reaches it: the news tab without a news URI, the selected
 * countries, managing them against the stub backend, a country's topics and a topic's sections.
 */
public class CountryInfoTest extends AppTestCase {

    @Test
    public void newsTabOpensSelectedCountriesAndManageLoadsSelectsAndSearches() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SelectedCountiresFragment selected = openSelectedCountries(main.get());
        // No country is selected yet, so the empty view is shown instead of the list.
        assertEquals(View.VISIBLE, selected.getView().findViewById(R.id.core_customizable_list_empty_view).getVisibility());
        assertEquals(View.GONE, selected.getListView().getVisibility());

        ActivityController<CountrySelectionActivity> selection = openManage(main, selected);
        ListView list = selectionList(selection);
        assertTrue(backend.getRequests().contains("/countryinfo/list"));
        // Positions: 0 and 1 are the headers, 2 Frankreich, 3 Italien, 4 Spanien, 5 Türkei.
        assertEquals(Arrays.asList("AUSGEWÄHLTE LÄNDER", "LÄNDER", "Frankreich", "Italien", "Spanien", "Türkei"), texts(list));

        click(list, 4); // Spanien
        // Selecting Spanien moved it above the second header, so Frankreich moved from 2 to 3.
        click(list, 3); // Frankreich
        assertEquals(Arrays.asList("AUSGEWÄHLTE LÄNDER", "Spanien", "Frankreich", "LÄNDER", "Italien", "Türkei"), texts(list));
        click(list, 1); // Spanien again: back to the countries
        // A deselected country goes to the end of the country rows, unsorted, until the list is
        // built again.
        assertEquals(Arrays.asList("AUSGEWÄHLTE LÄNDER", "Frankreich", "LÄNDER", "Italien", "Türkei", "Spanien"), texts(list));
        // Only Frankreich's id 1 stays selected.
        assertEquals(Arrays.asList(1), Arrays.asList(new CountryDAO().getSelectedCountiresIds(app)));

        // Leaving the screen and coming back, then opening the search: every country once.
        selection.pause().resume();
        selection.get().getSearchView().setIconified(false);
        // Resumed, the list is sorted by name again.
        assertEquals(Arrays.asList("AUSGEWÄHLTE LÄNDER", "Frankreich", "LÄNDER", "Italien", "Spanien", "Türkei"), texts(list));
        selection.get().getSearchView().setQuery("IEN", false);
        // The filter matches case-insensitively, dropping only Türkei; the selected Frankreich
        // stays even though it does not match.
        assertEquals(Arrays.asList("AUSGEWÄHLTE LÄNDER", "Frankreich", "LÄNDER", "Italien", "Spanien"), texts(list));

        closeManage(main, selection);
        // Back on the main screen, the list shows the new selection.
        assertEquals(View.VISIBLE, selected.getListView().getVisibility());
        assertEquals("Frankreich", texts(selected.getListView()).get(0));
    }

    @Test
    public void countryShowsItsTopicsAndATopicItsSectionsSubsectionsAndBricks() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Selecting position 2 moves Frankreich up, leaving Italien at position 3, so the two taps
        // pick the countries named.
        SelectedCountiresFragment selected = selectCountries(main, 2, 3); // Frankreich, Italien
        assertEquals(Arrays.asList("Frankreich", "Italien"), texts(selected.getListView()).subList(0, 2));

        click(selected.getListView(), 0);
        // The topics fragment is pushed asynchronously, so the test waits for it to be on top.
        waitFor(() -> Navigation.getTopMostFragment(main.get()) instanceof CountryTopicsFragment);
        Fragment topics = Navigation.getTopMostFragment(main.get());
        ListView topicList = topics.getView().findViewById(android.R.id.list);
        // The topics arrive from the backend after the fragment is shown.
        waitFor(() -> topicList.getAdapter().getCount() > 0);
        assertEquals("Frankreich", ((TextView) topics.getView().findViewById(R.id.country_topics_title)).getText().toString());
        assertEquals(Arrays.asList("Gesundheit", "Sicherheit", "Einreise"), texts(topicList));

        // Row 1 is Sicherheit; the tap is only recorded, so the section screen is built from that
        // intent.
        click(topicList, 1);
        Intent sectionIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CountrySectionActivity.class.getName(), sectionIntent.getComponent().getClassName());
        CountrySectionActivity section = Robolectric.buildActivity(CountrySectionActivity.class, sectionIntent).setup().get();
        assertEquals("Frankreich, Sicherheit", section.getTitle().toString());
        TabLayout tabs = section.findViewById(R.id.country_section_tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Notrufnummern", tabs.getTabAt(0).getText().toString());
        ViewPager pager = section.findViewById(R.id.country_section_pager);
        // The subsection list is read from the pager's current page.
        ExpandableListAdapter adapter = ((ExpandableListView) pager.findViewById(R.id.country_subsection_list_view)).getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Allgemein", adapter.getGroup(0));
        // Only the brick of France, not Italy's brick of the same topic, section and subsection.
        assertEquals(Arrays.asList("Europäischer Notruf: 112. Polizei: 17, Rettungsdienst: 15."), Arrays.asList(adapter.getChild(0, 0)));
        assertEquals(1, adapter.getChildrenCount(0));

        // Rotated: the topics screen the system builds anew finds its country (no crash).
        String topicsTag = topics.getTag();
        main.recreate();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(topicsTag) instanceof CountryTopicsFragment);
    }

    @Test
    public void aFailedLoadHidesTheProgressBarAndSaysWhy() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SelectedCountiresFragment selected = selectCountries(main, 2); // Frankreich
        // Stopped only after the selection, so the country list has already been loaded and stored
        // once.
        StubBackend.stop();

        click(selected.getListView(), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        View topics = Navigation.getTopMostFragment(main.get()).getView();
        // The failed topic load hides the progress bar.
        assertEquals(View.GONE, topics.findViewById(R.id.country_topics_progress_bar).getVisibility());

        // Cleared so that the wait below sees the manage screen's own dialog.
        ShadowAlertDialog.reset();
        ActivityController<CountrySelectionActivity> manage = Robolectric.buildActivity(CountrySelectionActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, manage.get().findViewById(R.id.country_selection_progress_bar).getVisibility());
        // The countries of the earlier load are offered still.
        assertEquals(6, selectionList(manage).getAdapter().getCount());
    }

    @Test
    public void leavingTheManageScreenWhileTheListLoadsDoesNotCrash() throws Exception {
        // A crash on a background thread would not fail the test by itself, so the default handler
        // records it here and the finally block restores the previous handler.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The backend answers once the screen is gone: its handler waits for this lock first.
            synchronized (backend) {
                ActivityController<CountrySelectionActivity> selection = Robolectric.buildActivity(CountrySelectionActivity.class).setup();
                // The request has reached the stub, which holds it until the lock is released.
                waitFor(() -> running("stub.backend.StubBackend"));
                selection.pause().stop().destroy();
            }
            // After the lock is released, the test waits until no thread runs the API client any
            // more, so its answer has been handled for the destroyed screen.
            waitFor(() -> !running("de.i42.libapi.Api"));
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void offlineTheDialogPopsTheScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SelectedCountiresFragment selected = selectCountries(main, 2); // Frankreich
        // With no active network, both screens must show a dialog instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The request count is kept to prove that no request is sent offline.
        int requests = backend.getRequests().size();

        click(selected.getListView(), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Navigation.getTopMostFragment(main.get()) instanceof CountryTopicsFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button pops the topics fragment back to the selected countries.
        waitFor(() -> Navigation.getTopMostFragment(main.get()) == selected);

        ShadowAlertDialog.reset();
        ListView list = selected.getListView();
        // The manage button sits in the last row of the list, which has rows now.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.button_manage_selected_countires).performClick();
        CountrySelectionActivity offline = Robolectric.buildActivity(CountrySelectionActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        // No request was sent while offline.
        assertEquals(requests, backend.getRequests().size());
    }

    /** Opens the news tab (no news URI stored) and taps its infos button. */
    private static SelectedCountiresFragment openSelectedCountries(MainActivity main) throws Exception {
        // Each step waits because the tab switch and the fragment change complete asynchronously.
        main.findViewById(de.i42.mdm.notfallapp.mdm.R.drawable.item_tabbar_news).performClick();
        waitFor(() -> main.findViewById(de.i42.mdm.notfallapp.mdm.R.id.fragment_news_button_infos) != null);
        main.findViewById(de.i42.mdm.notfallapp.mdm.R.id.fragment_news_button_infos).performClick();
        waitFor(() -> Navigation.getTopMostFragment(main) instanceof SelectedCountiresFragment);
        return (SelectedCountiresFragment) Navigation.getTopMostFragment(main);
    }

    /** Opens the selected countries, selects the rows at these positions on the manage screen and closes it. */
    private static SelectedCountiresFragment selectCountries(ActivityController<MainActivity> main, int... positions)
            throws Exception {
        SelectedCountiresFragment selected = openSelectedCountries(main.get());
        ActivityController<CountrySelectionActivity> selection = openManage(main, selected);
        for (int position : positions) {
            click(selectionList(selection), position);
        }
        closeManage(main, selection);
        return selected;
    }

    /** Taps the selected-countries screen's manage button and waits for the country list. */
    private static ActivityController<CountrySelectionActivity> openManage(ActivityController<MainActivity> main,
            SelectedCountiresFragment selected) throws Exception {
        selected.getView().findViewById(R.id.core_customizable_list_empty_button).performClick();
        Intent manage = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CountrySelectionActivity.class.getName(), manage.getComponent().getClassName());
        // The main screen is paused while the manage screen is in front, as it would be.
        main.pause();
        ActivityController<CountrySelectionActivity> selection = Robolectric.buildActivity(CountrySelectionActivity.class, manage).setup();
        ListView list = selectionList(selection);
        // More than the two header rows means the countries have arrived.
        waitFor(() -> list.getAdapter().getCount() > 2);
        return selection;
    }

    private static void closeManage(ActivityController<MainActivity> main, ActivityController<CountrySelectionActivity> selection) {
        // The manage screen is destroyed before the main screen resumes, so the resumed screen
        // shows the new selection.
        selection.pause().stop().destroy();
        main.resume();
    }

    private static ListView selectionList(ActivityController<CountrySelectionActivity> selection) {
        // The list comes from the ListFragment registered under android.R.id.list.
        return ((ListFragment) selection.get().getSupportFragmentManager().findFragmentById(android.R.id.list)).getListView();
    }

    /** Whether some thread runs a method of a class whose name starts so. */
    private static boolean running(String className) {
        // Scans the stacks of all live threads; prefix matching also counts nested classes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The row view is built fresh for the click, with no convert view.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The first text of each row the list shows (footers included). */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Depth-first, children in order; buttons count as TextViews, and a row without text gives
     * null.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
