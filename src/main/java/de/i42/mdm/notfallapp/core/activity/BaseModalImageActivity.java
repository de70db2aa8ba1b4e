/*
 * Provides a modal screen frame made of a toolbar with a close button, a search view and a content
 * container, for subclasses to fill. onCreate installs the frame and looks up its views. After
 * that, every setContentView or addContentView call from a subclass adds the given view into the
 * container instead of replacing the window content. The close button finishes the activity, and
 * the search view stays hidden until a subclass shows it.
 */
package de.i42.mdm.notfallapp.core.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.core.R;

public class BaseModalImageActivity extends AppCompatActivity {

    Toolbar toolbar;
    RelativeLayout contentContainer;
    ImageButton closeButton;

    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The superclass method must be used here. The overridden setContentView would try to add
        // the frame into contentContainer, which is still null, and would throw.
        super.setContentView(R.layout.activity_base_image_modal);

        toolbar = (Toolbar) findViewById(R.id.base_actionbar_close);
        contentContainer = (RelativeLayout) findViewById(R.id.base_modal_content_container);
        closeButton = (ImageButton) findViewById(R.id.base_modal_button_close);
        searchView = (SearchView) findViewById(R.id.base_modal_search_view);

        // The search view starts hidden, so subclasses that want search call showSearchView and
        // setSearchViewListener.
        hideSearchView();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Only a view with the close button's id reacts; it finishes the activity. Views with any
     * other id are ignored.
     */
    public void onActionBarClickEvent(View v) {

        if (v.getId() == R.id.base_modal_button_close) {
            onCloseButtonClicked();
        }
    }

    private void onCloseButtonClicked() {
        finish();
    }

    /**
     * Zeigt den Schließen-Button an.
     */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Versteckt den Schließen-Button.
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Zeigt die Suche an.
     */
    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Liefert die Searsch-View.
     * @return Standard-Android-SearchView
     */
    public SearchView getSearchView() {
        return this.searchView;
    }

    /**
     * Versteckt die Suche.
     */
    public void hideSearchView() {
        searchView.setVisibility(View.GONE);
    }

    /**
     * Setzt den Listener für die Suche.
     * @param queryListener
     */
    public void setSearchViewListener(SearchView.OnQueryTextListener queryListener) {
        // If this is called before onCreate has found the view, the listener is dropped silently.
        // The show and hide methods have no such check.
        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
        }

    }


    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // The layout is inflated without a parent, so the root's own layout attributes are not
        // applied. It is instead given the default match-parent size.
        _setContentView(LayoutInflater.from(this).inflate(layoutResId, null), getDefaultLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        _setContentView(view, getDefaultLayoutParams());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        _setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Like the setContentView overloads, this adds another child to the container without
        // removing earlier ones, so repeated calls stack views.
        _setContentView(view, params);
    }


    private ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    }

    private void _setContentView(View contentView, ViewGroup.LayoutParams params) {

        // Precondition: super.onCreate must have run, because it assigns contentContainer.
        if (contentContainer == null) {
            throw new NullPointerException(
                    "BaseDrawerActivity: 'contentContainer' is NULL. You need to call BaseDrawerActivity.onCreate() first, before you can do any layout changes."
            );
        }

        contentContainer.addView(contentView, params);
    }
}
