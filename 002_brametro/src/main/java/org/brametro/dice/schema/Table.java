/*
 * A table that can own joined child tables keyed by id; adding one also makes this table that
 * child's parent.
 */
package org.brametro.dice.schema;

import java.util.HashMap;
import java.util.Map;

public class Table extends AbstractTable {
	public static final long serialVersionUID = 4920538032656433989L;
	
	public Map<String, Table> joinedTablesMap = new HashMap<>();
	
    public Table(String id) {
		super(id);
	}
	
	public void addJoinedTable(Table table) {
		joinedTablesMap.put(table.getId(), table);
		table.setParentTable(this);
	}
}
