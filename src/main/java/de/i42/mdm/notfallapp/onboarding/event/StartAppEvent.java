package de.i42.mdm.notfallapp.onboarding.event;

/**
 * Asks for the app's main screen to be started. Carries no data.
 */
public class StartAppEvent {

}
