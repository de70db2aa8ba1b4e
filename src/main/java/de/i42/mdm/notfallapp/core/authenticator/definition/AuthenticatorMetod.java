package de.i42.mdm.notfallapp.core.authenticator.definition;

/**
 * The name of the constant is sent as "method" in the authentication body.
 */
public enum AuthenticatorMetod {
    CUSTOMER_GROUP
}
