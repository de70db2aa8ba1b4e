package de.i42.libapi;

/**
 * A refusal: the server's error text and the HTTP status (or -1 when no status applies).
 */
public class ApiError extends Exception {

	private final int code;

	public ApiError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
