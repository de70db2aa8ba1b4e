/*
 * Module configuration that reads the country list and country data URLs from string resources
 * through the context held by GlobalConfig, and supplies the account token key.
 */
package de.i42.countryinfo.util;

import android.content.Context;

import de.i42.countryinfo.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

/**
 * Specific config for this module.
 */
public class CountryInfoConfig extends GlobalConfig {

	private static CountryInfoConfig ourInstance;

	/**
	 * Created lazily on the first call; later calls return the same instance and ignore their
	 * context argument.
	 */
	public static CountryInfoConfig getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new CountryInfoConfig(context);
		}
		return ourInstance;
	}

	private CountryInfoConfig(Context context) {
		super(context);
	}

	public String getCountryListUrl() {
		return getContext().getString(R.string.config_url_country_info_list);
	}

	public String getCountryDataUrl() {
		return getContext().getString(R.string.config_url_country_info_data);
	}

	/**
	 * Fixed value, unlike the URLs, which come from resources.
	 */
	public String getAccountTokenKey() {
		return "X-i42AccountToken";
	}
}
