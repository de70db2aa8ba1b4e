/*
 * Fills in the MDM-specific hooks of the generic activation page. The activation key and
 * registration URL come from the MDMConfig singleton, and authentication uses a
 * DefaultAuthenticator set up for the customer-group method. Once the flow completes, the user
 * moves on to the MDM permission screen.
 */
package de.i42.mdm.notfallapp.mdm.fragment;

import android.content.Intent;

import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticator;
import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticatorConfiguration;
import de.i42.mdm.notfallapp.core.authenticator.definition.Authenticator;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorMetod;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.mdm.activity.PermissionMDMActivity;
import de.i42.mdm.notfallapp.mdm.util.MDMConfig;
import de.i42.mdm.notfallapp.onboarding.fragment.PageActivationFragment;

public class PageMDMActivationFragment extends PageActivationFragment {

    @Override
    protected String getActivationKey() {
        return MDMConfig.getInstance(getActivity()).getRegisterKey();
    }

    @Override
    protected String getRegisterUrlString() {
        return MDMConfig.getInstance(getActivity()).getUrlRegister();
    }

    @Override
    protected Authenticator getAuthenticator() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(getContext());
        DefaultAuthenticatorConfiguration authConfig = new DefaultAuthenticatorConfiguration(getContext(), globalConfig, AuthenticatorMetod.CUSTOMER_GROUP);
        return new DefaultAuthenticator(authConfig, this, getContext());
    }

    @Override
    protected void startPermissionActivity() {
        Intent intent = new Intent(getActivity(), PermissionMDMActivity.class);
        getActivity().startActivity(intent);
        // Finishing the hosting activity removes it from the back stack, so Back from the
        // permission screen does not return to activation.
        getActivity().finish();
    }

}
