/*
 * Event with no data; posting it alone signals that archive data changed.
 */
package de.i42.mdm.notfallapp.archive.event;

public class ArchiveDataChangedEvent {

}
