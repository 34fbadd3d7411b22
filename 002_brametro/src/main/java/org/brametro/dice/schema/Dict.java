/*
 * A dictionary table that extends AbstractTable with a type, a factory class name and an optional
 * constraint made of a column path and a value.
 */
package org.brametro.dice.schema;

public class Dict extends AbstractTable {
	public static final long serialVersionUID = 4920538032656433989L;

	private String type;
	
	private String factoryClassName;

	private String constraintColumnPath;

	private Object constraintValue;

	public Dict(String id, String type, String factoryClassName) {
		super(id);
		this.type = type;
		this.factoryClassName = factoryClassName;
	}
	
	public String getType() {
		return type;
	}

	public String getFactoryClassName() {
		return factoryClassName;
	}

	public String getTableName() {
		String tableName  = super.getId();
		if (! isConstrained()) {
			return tableName;
		}
		// When constrained, the id must contain a dot, for example "DICT.REGION" gives "DICT". An
		// id with no dot makes substring throw StringIndexOutOfBoundsException.
		return tableName.substring(0, tableName.indexOf('.'));
	}

	@Override
	public void addColumn(Column column) {
		if ((constraintValue != null) && constraintValue.equals(column.getId())) {
			if (! constraintValue.getClass().isAssignableFrom(column.getColumnClass())) {
				throw new IllegalArgumentException("Type mismatch for " + column.getId());
			}
		}
		super.addColumn(column);
	}

	public void addConstraint(String constraintColumnPath, Object constraintValue) {
		this.constraintColumnPath = constraintColumnPath;
		this.constraintValue = constraintValue;
	}

	public boolean isConstrained() {
		// A constraint counts only when both the path and the value are non-null, so addConstraint
		// with either one null leaves getTableName returning the full id.
		return (constraintColumnPath != null) && (constraintValue != null);
	}

	public String getConstraintColumnPath() {
		return constraintColumnPath;
	}

	public Object getConstraintValue() {
		return constraintValue;
	}
}
