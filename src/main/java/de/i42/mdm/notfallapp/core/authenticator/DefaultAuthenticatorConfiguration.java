/*
 * Adds no members; its constructor passes context, config and the chosen method unchanged to
 * AuthenticatorConfiguration, so the body and every other value come from that class.
 */
package de.i42.mdm.notfallapp.core.authenticator;

import android.content.Context;

import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorConfiguration;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorMetod;
import de.i42.mdm.notfallapp.core.util.Config;

/**
 * Uses the body built by AuthenticatorConfiguration as it is.
 */
public class DefaultAuthenticatorConfiguration extends AuthenticatorConfiguration {

    public DefaultAuthenticatorConfiguration(Context context, Config config, AuthenticatorMetod metod) {
        super(context, config, metod);
    }
}
