/*
 * Answer to an upload request query, carrying the request to fill and send, the activity for
 * dialogs and UI-thread work, and the sender object that identifies the asker.
 */
package de.i42.mdm.notfallapp.archive.event;

import android.app.Activity;

import de.i42.mdm.notfallapp.archive.api.ArchiveUploadRequest;

public class RecevieUploadRequestArchiveEvent extends ArchiveEvent {

    ArchiveUploadRequest archiveUploadRequest;
    Activity activity;
    /**
     * ArchiveFragment compares this with equals, which for a plain Object means identity, to
     * ignore answers meant for other instances.
     */
    Object senderObject;

    public RecevieUploadRequestArchiveEvent(ArchiveUploadRequest archiveUploadRequest,Activity activity, Object senderObject) {
        this.archiveUploadRequest = archiveUploadRequest;
        this.activity = activity;
        this.senderObject = senderObject;
    }

    public ArchiveUploadRequest getArchiveUploadRequest() {
        return archiveUploadRequest;
    }

    public Object getSenderObject() {
        return senderObject;
    }

    public Activity getActivity() {
        return activity;
    }
}
