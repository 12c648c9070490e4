// Stand-in for the host's sync executor: a product plug-in extends it to apply incoming sync rows.
package com.me.rmm.dbsync;

import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Map;

import org.json.JSONObject;

public class RmmExecutorImpl {
	protected Map<String, String> moduleTableMap = AdsCommonUtilExtn.getModuleTableMap();

	public JSONObject getRowDetails(JSONObject jsonRow) {
		return jsonRow.has("ROW_DETAILS") ? jsonRow.getJSONObject("ROW_DETAILS") : new JSONObject();
	}

	public JSONObject getOldRowDetails(JSONObject jsonRow) {
		return jsonRow.has("OLD_ROW_DETAILS") ? jsonRow.getJSONObject("OLD_ROW_DETAILS") : new JSONObject();
	}

	/** The generic apply: the row details become a new row of the module's table. */
	public String execute(JSONObject jsonRow) {
		String tableName = moduleTableMap.get(jsonRow.optString("MODULE_NAME"));
		if (tableName == null) { return "Failed"; }
		Row row = new Row(tableName);
		JSONObject rowDetails = getRowDetails(jsonRow);
		for (String column : rowDetails.keySet()) { row.set(column, rowDetails.get(column)); }
		AdsCommonUtilExtn.getPersistence().add(row);
		return "Success";
	}
}
