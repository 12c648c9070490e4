// Stand-in for the host framework's database: one in-memory store of table rows for the process.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Persistence {
	private final Map<String, List<Row>> tables = new HashMap<>();
	private long lastRowId;

	/** Copies of the table's rows that match the criteria (all of them for null criteria). */
	public DataObject get(String tableName, Criteria criteria) {
		List<Row> rows = new ArrayList<>();
		for (Row row : rows(tableName)) {
			if (criteria == null || criteria.matches(row)) { rows.add(row.copy()); }
		}
		return new DataObject(rows);
	}

	public void add(Row row) {
		Row stored = row.copy();
		stored.rowId = ++lastRowId;
		rows(row.getOriginalTableName()).add(stored);
	}

	/** Stores the rows that were changed with DataObject.updateRow. */
	public void update(DataObject dataObject) {
		for (Row row : dataObject.updatedRows) {
			List<Row> rows = rows(row.getOriginalTableName());
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).rowId == row.rowId) { rows.set(i, row.copy()); }
			}
		}
	}

	public void delete(String tableName, Criteria criteria) {
		rows(tableName).removeIf(criteria::matches);
	}

	private List<Row> rows(String tableName) {
		return tables.computeIfAbsent(tableName, name -> new ArrayList<>());
	}
}
