/*
 * Supplies the onboarding pages to DefaultOnBoardingActivity: welcome, emergency, warning and
 * finally MDM activation.
 */
package de.i42.mdm.notfallapp.mdm.activity;

import android.support.v4.app.Fragment;

import de.i42.mdm.notfallapp.mdm.fragment.PageMDMActivationFragment;
import de.i42.mdm.notfallapp.onboarding.activity.DefaultOnBoardingActivity;
import de.i42.mdm.notfallapp.onboarding.fragment.PageEmergencyFragment;
import de.i42.mdm.notfallapp.onboarding.fragment.PageWarningFragment;
import de.i42.mdm.notfallapp.onboarding.fragment.PageWelcomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that implements the onboarding process
 */
public class OnBoardingActivity extends DefaultOnBoardingActivity {

    @Override
    protected List<Fragment> loadFragments() {
        // Double-brace initialization builds an anonymous ArrayList subclass that holds the pages
        // in the order they are added.
        return new ArrayList<Fragment>() {{
            add(new PageWelcomeFragment());
            add(new PageEmergencyFragment());
            add(new PageWarningFragment());
            add(new PageMDMActivationFragment());
        }};
    }
}
