// Stand-in for the host framework's table row: column values of one table.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {
	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();
	long rowId;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	Row copy() {
		Row copy = new Row(tableName);
		copy.values.putAll(values);
		copy.rowId = rowId;
		return copy;
	}

	public Object get(String column) { return values.get(column); }

	public void set(String column, Object value) { values.put(column, value); }

	public String getOriginalTableName() { return tableName; }

	public List<String> getColumns() { return new ArrayList<>(values.keySet()); }

	@Override
	public String toString() { return tableName + values; }
}
