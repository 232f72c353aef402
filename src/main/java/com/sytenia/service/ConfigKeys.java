/*
 * Holds the app's configuration option groups in one private instance. getAllKeys joins the group
 * names into a comma-separated string, applyConfig loads the groups from a JSON reply, and
 * getConfigList reads one group's items after that.
 */
package com.sytenia.service;

import java.util.List;

import org.json.JSONObject;

import com.sytenia.comm.util.ListGroupLoader;

public class ConfigKeys extends ListGroupLoader {

	private static ConfigKeys INSTANCE = new ConfigKeys();

	private ConfigKeys() {
	}

	@Override
	public String[] getGroupNames() {
		return new String[] {
			"doctor_title",
			"refund_diagnostic"
		};
	}

	/**
	 * Get all config keys
	 */
	public static String getAllKeys() {
		// With the two groups this yields "doctor_title,refund_diagnostic", because a comma goes
		// before every name except the first.
		String[] names = INSTANCE.getGroupNames();
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * Load config
	 */
	public static void applyConfig(JSONObject json) {
		INSTANCE.loadGroups(json);
	}

	public static List<ListGroupLoader.OptionItem> getConfigList(String name) {
		return INSTANCE.getItems(name);
	}
}
