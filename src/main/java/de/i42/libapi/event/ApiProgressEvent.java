package de.i42.libapi.event;

/**
 * Posted on the default EventBus while Api.upload writes; progress is the percent of the bytes
 * written so far.
 */
public class ApiProgressEvent {

	private final float progress;

	public ApiProgressEvent(float progress) {
		this.progress = progress;
	}

	public float getProgress() {
		return progress;
	}
}
