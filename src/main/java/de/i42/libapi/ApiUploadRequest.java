package de.i42.libapi;

/**
 * A request that sends files together with its JSON body (see Api.upload).
 */
public abstract class ApiUploadRequest extends ApiRequest {

	protected String[] filePaths = new String[0];

	public String[] getFilePaths() {
		return filePaths;
	}
}
