package de.i42.mdm.notfallapp.onboarding.event;

/**
 * Asks for the onboarding to be started. Carries no data.
 */
public class StartOnBoardingEvent {

}
