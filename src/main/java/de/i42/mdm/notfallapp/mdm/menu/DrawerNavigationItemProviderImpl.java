/*
 * Builds the side-drawer menu as a fresh list on each call: a personal-data entry followed by
 * imprint and about entries. The imprint and about entries both open MenuTextActivity and carry a
 * title and a full text body as intent extras, with the extra keys supplied by MDMConfig.
 */
package de.i42.mdm.notfallapp.mdm.menu;

import android.content.Context;
import android.content.Intent;

import de.i42.mdm.notfallapp.core.activity.MenuTextActivity;
import de.i42.mdm.notfallapp.core.activity.PersonalDataActivity;
import de.i42.mdm.notfallapp.core.menu.DrawerNavigationItem;
import de.i42.mdm.notfallapp.core.menu.DrawerNavigationItemProvider;
import de.i42.mdm.notfallapp.core.util.StringHelper;
import de.i42.mdm.notfallapp.mdm.R;
import de.i42.mdm.notfallapp.mdm.util.MDMConfig;

import java.util.ArrayList;
import java.util.List;

public class DrawerNavigationItemProviderImpl implements DrawerNavigationItemProvider {


    @Override
    public List<DrawerNavigationItem> getMenuList (Context context) {

        List<DrawerNavigationItem> items = new ArrayList<>();
        MDMConfig mdmConfig = MDMConfig.getInstance(context);

        Intent personalDataIntent = new Intent(context, PersonalDataActivity.class);
        items.add(new DrawerNavigationItem(context.getString(R.string.nav_personal_data), personalDataIntent, 0, 0, 1, ""));

        // imprint
        Intent intentImprint = new Intent(context, MenuTextActivity.class);
        intentImprint.putExtra(mdmConfig.getExtraMenuHeader(), context.getString(R.string.menu_imprint_title));
        // The raw resource is read into a string when the menu is built and travels inside the
        // intent, so the target activity does not load it itself.
        intentImprint.putExtra(mdmConfig.getExtraMenuText(),
                StringHelper.getStringFromRawRes(R.raw.imprint, context));
        items.add(new DrawerNavigationItem(context.getResources().getString(R.string.nav_imprint), intentImprint, 2, 2, 2, ""));

        //about
        Intent intentAbout = new Intent(context, MenuTextActivity.class);
        intentAbout.putExtra(mdmConfig.getExtraMenuHeader(), context.getString(R.string.menu_about_us_title));
        intentAbout.putExtra(mdmConfig.getExtraMenuText(),
                StringHelper.getStringFromRawRes(R.raw.about_us, context));
        // Follows the same pattern as the imprint entry, using the about-us title and raw text.
        items.add(new DrawerNavigationItem(context.getResources().getString(R.string.nav_about), intentAbout, 3, 3, 2, ""));

        return items;
    }

}
