/*
 * Adds no members; the only constructor hands configuration, listener and context straight to the
 * superclass, so the arguments must meet whatever Authenticator requires of them.
 */
package de.i42.mdm.notfallapp.core.authenticator;

import android.content.Context;

import de.i42.mdm.notfallapp.core.authenticator.definition.Authenticator;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorConfiguration;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorListener;

/**
 * Authenticates exactly as Authenticator does.
 */
public class DefaultAuthenticator extends Authenticator {

    public DefaultAuthenticator(AuthenticatorConfiguration configuration, AuthenticatorListener listener, Context context) {
        super(configuration, listener, context);
    }
}
