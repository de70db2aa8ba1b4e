/*
 * Upload request whose subclasses must accept the local file paths to send.
 */
package de.i42.mdm.notfallapp.archive.api;

import de.i42.libapi.ApiUploadRequest;

public abstract class ArchiveUploadRequest extends ApiUploadRequest {

    abstract public void setFilePaths(String[] filePaths);
}
