/*
 * Builds the bottom tab bar once per instance: three buttons in the order archive, big call
 * button, news, plus a MapFragment shown first. Both constructors run the same setup, and the
 * no-argument one passes a null position listener to the map.
 */
package de.i42.mdm.notfallapp.mdm.tabbar;

import android.support.v4.app.Fragment;

import de.i42.mdm.notfallapp.map.fragment.MapFragment;
import de.i42.mdm.notfallapp.map.util.OnMapPositionChangeListener;
import de.i42.mdm.notfallapp.mdm.R;

import java.util.ArrayList;
import java.util.List;

public class TabbarItemProviderImpl implements TabbarItemProvider {
    List<TabbarButton> tabbarButtons;
    TabbarButtonBig bigButton;
    Fragment initalFragment;

    public TabbarItemProviderImpl() {
        setup(null);
    }

    public TabbarItemProviderImpl(OnMapPositionChangeListener positionChangeListener) {
        setup(positionChangeListener);
    }

    private void setup(OnMapPositionChangeListener positionChangeListener) {
        bigButton = new TabbarButtonBig(R.drawable.item_tabbar_call, 20,
                R.drawable.tabbar_call_selected, R.drawable.tabbar_call, 80, 80);

        // Double-brace initialisation creates an anonymous ArrayList subclass. The big button is
        // added as an ordinary entry, so it fills the middle slot and is also returned by
        // getBigButton.
        tabbarButtons = new ArrayList<TabbarButton>() {{
            add(new TabbarButton(R.drawable.item_tabbar_archive, 0, R.drawable.item_tabbar_archive, 32, 30));
            add(bigButton);

            add(new TabbarButton(R.drawable.item_tabbar_news, 40, R.drawable.item_tabbar_news, 35,30));
        }};

        initalFragment = new MapFragment();
        ((MapFragment) initalFragment).setPositionChangeListener(positionChangeListener);
    }

    @Override
    public List<TabbarButton> getTabbarItems() {
        // Returns the same list on every call, so changes a caller makes to it affect this
        // provider.
        return tabbarButtons;
    }

    @Override
    public TabbarButtonBig getBigButton() {
        return bigButton;
    }

    @Override
    public Fragment getInitialFragment() {
        return initalFragment;
    }
}
