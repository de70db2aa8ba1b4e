/*
 * Adjusts a support-library BottomNavigationView. One method turns off shifting mode by writing a
 * private field through reflection and then pads each item, and the other resizes a view to a size
 * given in dp.
 */
package de.i42.mdm.notfallapp.mdm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        // Assumes the first child is the menu view; the cast fails otherwise.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // If the private field is not found, NoSuchFieldException skips everything below,
            // including the padding loop, and the error is only logged.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            // top padding of 16dp in pixels
            int paddingTop = (int) (16 * view.getContext().getResources().getDisplayMetrics().density + 0.5f);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // set the padding top
                item.setPadding(0, paddingTop, 0, 0);
                // Re-applies each item's current checked state after its shifting mode changes.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    /**
     * Resize the Menu Item to the given height and width in dp
     */
    public static void resizeMenuItem(View item, int height, int width, Context context) {
        ViewGroup.LayoutParams iconLayoutParams = item.getLayoutParams();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension converts dp to pixels and the cast truncates: 35 dp at density 2.625 is
        // 91.875 px, which becomes 91.
        iconLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        iconLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        item.setLayoutParams(iconLayoutParams);

    }

}
