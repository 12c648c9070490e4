// Stand-in for the host framework's data object: copies of the rows a query matched.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

public class DataObject {
	private final List<Row> rows;
	final List<Row> updatedRows = new ArrayList<>();

	DataObject(List<Row> rows) {
		this.rows = rows;
	}

	public boolean isEmpty() { return rows.isEmpty(); }

	public List<Row> getRows(String tableName) {
		List<Row> tableRows = new ArrayList<>();
		for (Row row : rows) {
			if (row.getOriginalTableName().equals(tableName)) { tableRows.add(row); }
		}
		return tableRows;
	}

	/** The first row of the table, or null. */
	public Row getRow(String tableName) {
		List<Row> tableRows = getRows(tableName);
		return tableRows.isEmpty() ? null : tableRows.get(0);
	}

	/** The first row of the table; throws when there is none. */
	public Row getFirstRow(String tableName) throws Exception {
		Row row = getRow(tableName);
		if (row == null) { throw new Exception("No row of table " + tableName); }
		return row;
	}

	/** Marks the row as changed; Persistence.update stores it. */
	public void updateRow(Row row) {
		if (!updatedRows.contains(row)) { updatedRows.add(row); }
	}
}
