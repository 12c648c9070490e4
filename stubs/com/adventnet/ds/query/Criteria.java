// Stand-in for the host framework's query criteria: one column compared with one value.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

public class Criteria {
	private final Column column;
	private final Object value;

	/** comparator 0 is "equal", the only one the plug-in uses. */
	public Criteria(Column column, Object value, int comparator) {
		if (comparator != 0) { throw new UnsupportedOperationException("Only comparator 0 (equal) is supported"); }
		this.column = column;
		this.value = value;
	}

	/** Values are compared as text, as a database compares a column with a bound parameter. */
	public boolean matches(Row row) {
		return String.valueOf(row.get(column.getColumnName())).equals(String.valueOf(value));
	}
}
