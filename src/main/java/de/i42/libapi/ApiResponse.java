/*
 * Base for API responses: the request side calls onSuccess or onError, a subclass parses or
 * handles the outcome, and the listener is told the result. During handleResponse a subclass can
 * call setSuccess(false) so that onFinish is not sent.
 */
package de.i42.libapi;

import org.json.JSONObject;

/**
 * Base implementation of Api-Response
 */
public abstract class ApiResponse {
	private Boolean success;

	protected ApiResponseListener apiResponseListener;

	public ApiResponse(ApiResponseListener apiResponseListener) {
		this.apiResponseListener = apiResponseListener;
	}

	/**
	 * Sets success to true before parsing; if handleResponse sets it to false, neither onFinish
	 * nor onFail reaches the listener.
	 */
	public void onSuccess(JSONObject json) {
		this.success = true;
		handleResponse(json);
		if (this.success) {
			this.apiResponseListener.onFinish(this);
		}
	}

	/**
	 * Runs the subclass hook before the listener hears of the failure.
	 */
	public void onError(Exception e) {
		this.success = false;
		handleError(e);
		this.apiResponseListener.onFail(e);
	}

	protected Boolean getSuccess() {
		return this.success;
	}

	protected void setSuccess(Boolean success) {
		this.success = success;
	}

	public abstract void handleError(Exception e);

	public abstract void handleResponse(JSONObject json);

}
