/*
 * Callback that receives the outcome of an authentication attempt, success or failure.
 */
package de.i42.mdm.notfallapp.core.authenticator.definition;

public interface AuthenticatorListener {
    void onAuthenticationSuccess();
    void onAuthenticationFail(Exception e);
}
