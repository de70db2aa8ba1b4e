package de.i42.mdm.notfallapp.archive.model;

/**
 * A document type as the TPA data lists it; read from json with Gson by the {@link InsurantDataFetcher}.
 */
public class InsurantDocumentType {

	private String id;

	public String getId() {
		return id;
	}

}
