/*
 * Event with no data telling the archive screen to reset and rebuild its photo preview.
 */
package de.i42.mdm.notfallapp.archive.event;

public class ReloadGalleryArchiveEvent extends ArchiveEvent {

}
