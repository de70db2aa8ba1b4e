package de.i42.mdm.notfallapp.archive.model;

/**
 * An insurant as the TPA data lists it; read from json with Gson by the {@link InsurantDataFetcher}.
 */
public class Insurant {

	private String id;

	public String getId() {
		return id;
	}

}
