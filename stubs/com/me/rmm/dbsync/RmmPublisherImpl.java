// Stand-in for the host's sync publisher: a product plug-in extends it to send local rows out.
package com.me.rmm.dbsync;

import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RmmPublisherImpl {
	protected Map<String, String> tableModuleMap = new HashMap<>();
	private final List<JSONObject> sentRows = new ArrayList<>();

	public RmmPublisherImpl() {
		for (Map.Entry<String, String> module : AdsCommonUtilExtn.getModuleTableMap().entrySet()) {
			tableModuleMap.put(module.getValue(), module.getKey());
		}
	}

	public void addRow(Row row) throws Exception {
		addRow(row, row.getColumns());
	}

	/** Sends the row's listed columns, values as text, as an added row of its module. */
	public void addRow(Row row, List<String> columnList) throws Exception {
		JSONObject rowDetails = new JSONObject();
		for (String column : columnList) { rowDetails.put(column, String.valueOf(row.get(column))); }
		sentRows.add(new JSONObject().put("MODULE_NAME", tableModuleMap.get(row.getOriginalTableName())).put("OPERATION", 1).put("ROW_DETAILS", rowDetails));
	}

	public List<JSONObject> getSentRows() {
		return sentRows;
	}
}
