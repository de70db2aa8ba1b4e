/*
 * Builds a screen from a toolbar, a navigation drawer, a bottom tab bar and a content container
 * that receives every subclass layout. onCreate must run first: it inflates the frame, finds the
 * views, attaches the drawer toggle and fills the drawer from DrawerNavigationItemProviderImpl. A
 * subclass then hands over its buttons, the optional big button and a listener, and calls
 * prepareTabbarNavigation. Each tab selection goes through onTabbarItemSelected, which switches
 * the big button's state and passes the click on to the listener.
 */
package de.i42.mdm.notfallapp.mdm.activity.base;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.i42.mdm.notfallapp.core.menu.DrawerNavigationItem;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.mdm.menu.DrawerNavigationItemProviderImpl;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarButton;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarButtonBig;
import de.i42.mdm.notfallapp.mdm.tabbar.TabbarNavigationListener;
import de.i42.mdm.notfallapp.mdm.util.BottomNavigationViewHelper;

import java.util.List;

/**
 * Screen with a toolbar, a navigation drawer and a bottom navigation (tab bar); subclass layouts
 * are placed inside its content container.
 */
public class BaseDrawerActivity extends AppCompatActivity {

    /**
     * These view fields stay null until onCreate has found them in activity_base_drawer.
     */
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    FrameLayout contentContainer;
    BottomNavigationView bottomNavigationView;

    /**
     * prepareTabbarNavigation loops over this list, and so does each tab selection once a listener
     * is set, so it must be set before either runs.
     */
    List<TabbarButton> tabbarButtons;
    TabbarButtonBig bigTabbarButton;
    TabbarNavigationListener tabbarNavigationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the inherited setContentView directly, because this class's own override puts
        // views into contentContainer, which is still null here and would throw.
        super.setContentView(R.layout.activity_base_drawer);

        toolbar = (Toolbar) findViewById(R.id.base_drawer_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.base_drawer_navigation_view);
        contentContainer = (FrameLayout) findViewById(R.id.base_drawer_content_container);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.base_drawer_bottom_navigation);

        setSupportActionBar(toolbar);

        // Registered as a drawer listener so the toggle follows the drawer as it opens and closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        prepareDrawerNavigation();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shows the drawer icon in the toolbar.
        drawerToggle.syncState();
    }

    /**
     * Fills the drawer with the menu entries; a tap starts the entry's intent and closes the drawer.
     */
    private void prepareDrawerNavigation() {
        // The entry's intent is stored on the created MenuItem, and the selection listener reads
        // it back from there, so the drawer needs no separate lookup table.
        List<DrawerNavigationItem> items = new DrawerNavigationItemProviderImpl().getMenuList(this);
        Menu menu = navigationView.getMenu();
        for (DrawerNavigationItem item : items) {
            menu.add(item.getGroup(), item.getId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                startActivity(item.getIntent());
                // Returning true lets the navigation view treat the entry as handled.
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    public void setTabbarButtons(List<TabbarButton> tabbarButtons) {
        this.tabbarButtons = tabbarButtons;
    }

    public void setBigTabbarButton(TabbarButtonBig bigTabbarButton) {
        this.bigTabbarButton = bigTabbarButton;
    }

    public void setTabbarNavigationListener(TabbarNavigationListener tabbarNavigationListener) {
        this.tabbarNavigationListener = tabbarNavigationListener;
    }

    /**
     * Adds one menu item per tabbar button to the bottom navigation. Call after setTabbarButtons,
     * setBigTabbarButton and setTabbarNavigationListener.
     */
    public void prepareTabbarNavigation() {
        Menu menu = bottomNavigationView.getMenu();
        // The icons keep their own colours.
        bottomNavigationView.setItemIconTintList(null);

        // Menu order comes from each button's order, not from its place in the list; a null
        // bigTabbarButton makes every button use its plain drawable.
        for (TabbarButton button : tabbarButtons) {
            // The title is the string named as the button's drawable, e.g. item_tabbar_archive.
            String title = getString(getResources().getIdentifier(
                    getResources().getResourceEntryName(button.getId()), "string", getPackageName()));
            MenuItem menuItem = menu.add(Menu.NONE, button.getId(), button.getOrder(), title);

            // The big button is matched by id, so it must also appear in tabbarButtons to get an
            // item.
            if (bigTabbarButton != null && button.getId() == bigTabbarButton.getId()) {
                // The big button shows its active icon while selected, its inactive one otherwise.
                StateListDrawable icon = new StateListDrawable();
                icon.addState(new int[]{android.R.attr.state_checked},
                        ContextCompat.getDrawable(this, bigTabbarButton.getActiveResourceId()));
                icon.addState(new int[]{},
                        ContextCompat.getDrawable(this, bigTabbarButton.getInactiveResourceId()));
                menuItem.setIcon(icon);
            } else {
                // For the big button this is its inactive drawable, because TabbarButtonBig passes
                // that to super.
                menuItem.setIcon(button.getDrawableRecourceId());
            }
        }

        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        // Each item view has its menu item's id; its icon is sized in dp.
        for (TabbarButton button : tabbarButtons) {
            // Item views exist only after all items are added above, so this second loop cannot be
            // merged into the first.
            View iconView = bottomNavigationView.findViewById(button.getId())
                    .findViewById(android.support.design.R.id.icon);
            BottomNavigationViewHelper.resizeMenuItem(iconView, button.getIconHeight(), button.getIconWidth(), this);
        }

        // Returning true marks the item as checked, which is what makes the big button's
        // state_checked drawable show its active icon.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                onTabbarItemSelected(item.getItemId());
                return true;
            }
        });
    }

    /**
     * Example: with big button id B, selecting B calls setActive, then onTabbarButtonClick and
     * onBigTabbarButtonClick; selecting any other id calls setInactive and only
     * onTabbarButtonClick.
     */
    private void onTabbarItemSelected(int id) {
        boolean isBigButton = bigTabbarButton != null && id == bigTabbarButton.getId();

        if (bigTabbarButton != null) {
            if (isBigButton) {
                bigTabbarButton.setActive();
            } else {
                bigTabbarButton.setInactive();
            }
        }

        // The big button's state is updated before this check, so it stays in step even without a
        // listener.
        if (tabbarNavigationListener == null) {
            return;
        }

        // The list is not left after a match, so every button sharing the selected id gets its own
        // callback.
        for (TabbarButton button : tabbarButtons) {
            if (button.getId() == id) {
                tabbarNavigationListener.onTabbarButtonClick(button, this);
                if (isBigButton) {
                    tabbarNavigationListener.onBigTabbarButtonClick(button);
                }
            }
        }
    }


    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflating with a null root drops the layout root's own layout_ attributes, and
        // MATCH_PARENT params are used instead.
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
        // Unlike the Activity default, this adds the view to the content container rather than to
        // the window.
        _setContentView(view, params);
    }

    private ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each call adds the view to the container without removing earlier ones, so calling
     * setContentView twice stacks both layouts.
     */
    private void _setContentView(View contentView, ViewGroup.LayoutParams params) {

        // Reached when a subclass sets its layout before calling super.onCreate.
        if (contentContainer == null) {
            throw new NullPointerException(
                    "BaseDrawerActivity: 'contentContainer' is NULL. You need to call BaseDrawerActivity.onCreate() first, before you can do any layout changes."
            );
        }

        contentContainer.addView(contentView, params);
    }
}
