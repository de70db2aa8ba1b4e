package de.i42.mdm.notfallapp.onboarding.util;

import android.content.Context;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.onboarding.R;

/**
 * Die {@code OnBoardingConfig}-Klasse enthält Konfigurationen für das Onboarding.
 */
public class OnBoardingConfig extends GlobalConfig {

    private static OnBoardingConfig ourInstance;

    /**
     * Only the first call's context is kept; later calls get the same instance and their context
     * is ignored.
     */
    public static OnBoardingConfig getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new OnBoardingConfig(context);
        }
        return ourInstance;
    }

    private OnBoardingConfig(Context context) {
        super(context);
    }

    /**
     * true: the activation key is typed in; false: the unlock button sends the configured
     * register key.
     */
    public boolean hasOnBoardingWithPinInput() {
        return getContext().getResources().getBoolean(R.bool.config_onboarding_with_pin_input);
    }
}
