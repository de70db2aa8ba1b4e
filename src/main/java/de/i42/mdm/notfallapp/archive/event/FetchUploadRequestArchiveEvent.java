/*
 * Event asking for an upload request; its sender object lets the answer be matched to whoever
 * asked.
 */
package de.i42.mdm.notfallapp.archive.event;

public class FetchUploadRequestArchiveEvent extends ArchiveEvent {

    private final Object mSender;

    public FetchUploadRequestArchiveEvent(Object sender) {
        this.mSender = sender;
    }

    public Object getSender() {
        return mSender;
    }
}
