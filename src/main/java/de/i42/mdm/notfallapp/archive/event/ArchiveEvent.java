/*
 * Common base type for archive events; it adds no state or behavior.
 */
package de.i42.mdm.notfallapp.archive.event;

public abstract class ArchiveEvent {

}
