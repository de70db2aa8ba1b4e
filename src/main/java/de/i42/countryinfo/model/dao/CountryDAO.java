/*
 * Loads countries and keeps the user's chosen countries in preferences, as a comma-joined list of
 * server ids under one key. The id helpers read that string, change the list and write it back.
 * The query methods turn an id array into an IN or NOT IN clause, ordered by name. Imports replace
 * every stored country with the entries of a JSON array inside one transaction.
 */
package de.i42.countryinfo.model.dao;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;

import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryDAO extends ActiveRecordDaoImpl {

    private static final String SELECTEC_COUNTRIES_IDS_SEPARATOR = ",";
    private static final String SELECTED_COUNTRIES_IDS_KEY = "pref_selected_countires";

    public CountryDAO() {
        super(Country.class);
    }

    public List<Country> getCountriesByIds(Integer[] ids) {
        // Ids are joined into the clause text, so ids {3, 7} give server_id IN (3,7).
        String clause = Country.COLUMN_ID + " IN ("+ StringUtils.join(ids, SELECTEC_COUNTRIES_IDS_SEPARATOR) +")";

        return new Select()
                .from(Country.class)
                .where(clause)
                .orderBy(Country.COLUMN_NAME)
                .execute();
    }

    public List<Country> getCountiresByExcludingIds(Integer[] ids) {
        // The same clause negated: every country whose server id is not listed, sorted by name.
        String clause = Country.COLUMN_ID + " NOT IN ("+ StringUtils.join(ids, SELECTEC_COUNTRIES_IDS_SEPARATOR) +")";

        return new Select()
                .from(Country.class)
                .where(clause)
                .orderBy(Country.COLUMN_NAME)
                .execute();
    }

    public Integer[] getSelectedCountiresIds(Context context) {
        // An absent key falls back to the empty string, which yields an empty array.
        String storedIds = Preferences.get(SELECTED_COUNTRIES_IDS_KEY, "", context);
        List<Integer> idsInts = new ArrayList<>();
        if (!storedIds.isEmpty()) {
            // StringUtils.split drops empty tokens, so "3,,7" gives [3, 7]; a non-numeric token
            // makes Integer.valueOf throw.
            String[] ids = StringUtils.split(storedIds, SELECTEC_COUNTRIES_IDS_SEPARATOR);
            for (String id: ids) {
                idsInts.add(Integer.valueOf(id));
            }
        }

        return idsInts.toArray(new Integer[idsInts.size()]);
    }

    public void addSelectedCountryId(Context context, Integer countryId) {
        Integer[] selectedCountriesIds = getSelectedCountiresIds(context);
        List<Integer> list = new ArrayList<>(Arrays.asList(selectedCountriesIds));

        // Duplicates are ignored and a new id goes last, so preferences are only written when the
        // list changes.
        if (!list.contains(countryId)) {
            list.add(countryId);
            saveSelectedCountiresIdsList(context, list);
        }
    }

    public void removeFromSelectedCountiresIds(Context context, Integer countryId) {
        Integer[] selectedCountriesIds = getSelectedCountiresIds(context);
        List<Integer> list = new ArrayList<>(Arrays.asList(selectedCountriesIds));

        if (list.contains(countryId)) {
            // countryId is an Integer, so this calls remove(Object) and removes the value, not an
            // index: removing 2 from [5, 2] leaves [5].
            list.remove(countryId);
            saveSelectedCountiresIdsList(context, list);
        }
    }

    private void saveSelectedCountiresIdsList(Context context, List<Integer> list) {
        // An empty list is stored as the empty string, which getSelectedCountiresIds reads back as
        // no ids.
        Preferences.set(SELECTED_COUNTRIES_IDS_KEY, StringUtils.join(list, SELECTEC_COUNTRIES_IDS_SEPARATOR), context);
    }

    public void importDemoData(String data) {
        // clear all stored countries
        deleteAll();

        if (data != null) {
            try {
                new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                        .create();

                JSONObject jsonRootObject = new JSONObject(data);
                // import the JSONArray stored under "data"
                if (jsonRootObject.has("data")) {
                    // save clears the table again inside its own transaction before inserting.
                    save(jsonRootObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void importFromJSONArray(JSONArray jsonArray) {

        save(jsonArray);
    }

    public void save(JSONArray array) {
        ActiveAndroid.beginTransaction();
        deleteAll();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Country model = new Country();

                // check if id field available
                if (obj.has("id") && !obj.isNull("id")) {
                    model.serverId = obj.getInt("id");
                }

                // check if name field available
                if (obj.has(Country.COLUMN_NAME) && !obj.isNull(Country.COLUMN_NAME)) {
                    model.name = obj.getString(Country.COLUMN_NAME);
                }

                Log.d("CountryInfo", model.serverId + ": " + model.name);

                // Only id and name are read, so deleted stays 0 and every entry is stored, unlike
                // the brick and section imports.
                model.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (JSONException e) {
            // A JSONException skips setTransactionSuccessful, so endTransaction rolls back the
            // wipe and any rows already inserted.
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
