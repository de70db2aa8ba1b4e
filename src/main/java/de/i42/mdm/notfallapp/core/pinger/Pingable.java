package de.i42.mdm.notfallapp.core.pinger;

/**
 * Sends the current position (ping) and the user profile (sendUserConfig) to the server.
 */
public interface Pingable {
    void ping();
    void sendUserConfig();
}
