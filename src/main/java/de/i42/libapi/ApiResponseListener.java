package de.i42.libapi;

/**
 * Called on the thread the Api answers on, not on the UI thread.
 */
public interface ApiResponseListener {
	void onFinish(ApiResponse apiResponse);

	void onFail(Exception e);
}
