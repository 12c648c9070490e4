// Stand-in for the host framework's query column. Persistence.get names the table, so only the
// column name is kept.
package com.adventnet.ds.query;

public class Column {
	private final String columnName;

	public Column(String tableName, String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() { return columnName; }
}
