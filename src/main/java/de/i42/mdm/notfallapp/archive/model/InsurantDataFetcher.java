package de.i42.mdm.notfallapp.archive.model;

import android.content.Context;

import com.google.gson.Gson;

import de.i42.mdm.notfallapp.archive.util.ArchiveConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

/**
 * The InsurantDataFetcher object helps to save and to load insurant data to and from the preferences of the application. It is a singleton object.
 */
public class InsurantDataFetcher {

	/**
	 * Created when the class loads, so getInstance needs no locking; the object holds no state and
	 * every call reads the preferences again.
	 */
	private static InsurantDataFetcher instance = new InsurantDataFetcher();

	/**
	 * The private constructor
	 */
	private InsurantDataFetcher() {
	}

	/**
	 * Gets the single instance of this object.
	 *
	 * @return {@link InsurantDataFetcher}
	 */
	public static InsurantDataFetcher getInstance() {
		return instance;
	}

	/**
	 * Saves the list of {@link Insurant} as a json string in the preferences of the application.
	 *
	 * @param responseJsonString is the list of {@link Insurant} with json format
	 * @param context            is the {@link Context} to access resources
	 */
	public void saveInsurantList(String responseJsonString, Context context) {
		// Stored unchanged; whether the text is valid JSON is only discovered when it is fetched.
		Preferences.set(ArchiveConfig.getInstance(context).getInsurantList(), responseJsonString, context);
	}

	/**
	 * Saves the list of {@link InsurantDocumentType} as a json string in the preferences of the application.
	 *
	 * @param responseJsonString is the list of {@link InsurantDocumentType} with json format
	 * @param context            is the {@link Context} to access resources
	 */
	public void saveInsurantDocumentTypeList(String responseJsonString, Context context) {
		Preferences.set(ArchiveConfig.getInstance(context).getInsurantDocTypeList(), responseJsonString, context);
	}

	/**
	 * Fetches the list of insurants by decoding the json string to a list of {@link Insurant}.
	 *
	 * @param context is the {@link Context} to access the resources
	 * @return an array of {@link Insurant}
	 */
	public Insurant[] fetchInsurants(Context context) {
		// The "[]" default means a missing entry decodes to an empty array.
		String jsonString = Preferences.get(ArchiveConfig.getInstance(context).getInsurantList(), "[]", context);

		Gson gson = new Gson();
		// Gson throws JsonSyntaxException if the stored text is malformed.
		return gson.fromJson(jsonString, Insurant[].class);

	}

	/**
	 * Fetches the list of insurant document types by decoding the json string to a list of {@link InsurantDocumentType}.
	 *
	 * @param context is the {@link Context} to access the resources
	 * @return an array of {@link InsurantDocumentType}
	 */
	public InsurantDocumentType[] fetchInsurantDocumentTypes(Context context) {
		// The same "[]" default applies, so a missing entry gives an empty array.
		String jsonString = Preferences.get(ArchiveConfig.getInstance(context).getInsurantDocTypeList(), "[]", context);

		Gson gson = new Gson();
		return gson.fromJson(jsonString, InsurantDocumentType[].class);

	}

	/**
	 * Fetches a insurant by its id from a list of insurants.
	 *
	 * @param id      is the id about that the function wants to find an insurant
	 * @param context is the {@link Context} to access the resources
	 * @return {@link Insurant}
	 */
	public Insurant findInsurantById(String id, Context context) {
		// The whole stored list is decoded on every lookup, and the first entry with a matching id
		// wins when ids repeat.
		Insurant[] insurantList = fetchInsurants(context);

		for (Insurant i : insurantList) {
			// A null id matches nothing, so the method returns null.
			if (i.getId().equals(id)) {
				return i;
			}
		}

		// null means no entry has this id, which includes the case where nothing is stored.
		return null;
	}

	/**
	 * Fetches a insurant document type by its id from a list of insurant document types.
	 *
	 * @param id      is the id about that the function wants to find a insurant document type
	 * @param context is the {@link Context} to access the resources
	 * @return {@link InsurantDocumentType}
	 */
	public InsurantDocumentType findInsurantDocumentTypeById(String id, Context context) {
		InsurantDocumentType[] insurantDocTypeList = fetchInsurantDocumentTypes(context);

		for (InsurantDocumentType i : insurantDocTypeList) {
			if (i.getId().equals(id)) {
				return i;
			}
		}

		return null;
	}

	/**
	 * Deletes from the application preferences the list of {@link Insurant} and {@link InsurantDocumentType}.
	 *
	 * @param context is the {@link Context} to access the resources
	 */
	public void clearInsurantData(Context context) {
		// Both keys are removed, so later fetches fall back to "[]" and return empty arrays.
		Preferences.remove(ArchiveConfig.getInstance(context).getInsurantList(), context);
		Preferences.remove(ArchiveConfig.getInstance(context).getInsurantDocTypeList(), context);
	}
}
