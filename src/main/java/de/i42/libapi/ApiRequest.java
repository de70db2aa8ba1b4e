package de.i42.libapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request: the URL to post to, the JSON body and the headers.
 */
public abstract class ApiRequest {

	public abstract String getUrlString();

	public abstract String getJsonBody();

	/**
	 * Returns a new map on each call, so subclasses can add their own headers to it.
	 */
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		return headers;
	}
}
