// Stand-in for the host's common utility.
package com.me.rmm.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil {
	/** The object's keys with their values as they are (a JSON null stays JSONObject.NULL). */
	public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) {
		Map<String, Object> map = new HashMap<>();
		for (String key : jsonObject.keySet()) { map.put(key, jsonObject.get(key)); }
		return map;
	}
}
