package de.i42.mdm.notfallapp.core.event;

/**
 * Common base type for navigation bus events. It adds no members.
 */
public abstract class NavigationEvent {

}
