/*
 * Holds sensitivity tables keyed by a (parameter, isotope) pair. TableId is the map key, and its
 * equality and hash use both strings. Each Table keeps its column names, its group values, and
 * value and relative-uncertainty arrays indexed [column][group]. addTable rejects a second table
 * with an equal id, the two listing methods build sorted sets from the keys, and getTable throws
 * when no table matches.
 */
package org.brametro.dice.domain.crit.sensitivity.sg33;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SG33SensitivityFile {
	public static class TableId {
		private final String parameter;
		private final String isotope;
		public TableId (String parameter, String isotope) {
			this.parameter = parameter;
			this.isotope = isotope;
		}
		public String getParameter() {
			return parameter;
		}
		public String getIsotope() {
			return isotope;
		}
		@Override
		public int hashCode() {
			// A null parameter or isotope makes hashCode and equals throw NullPointerException.
			return parameter.hashCode()+31*isotope.hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (!(obj instanceof TableId)) return false;
			TableId other = (TableId) obj;
			return (this.parameter.equals(other.parameter) && this.isotope.equals(other.isotope));
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Table[").append(parameter).append(',').append(isotope).append(']');
			return sb.toString();
		}
	}
	public static class Table {
		private final TableId id;
		private final String[] columns;
		private final double[] groups;
		/**
		 * The outer index follows the order of columns, because findColumn's index is used
		 * directly on this array and on relativeUncertainties.
		 */
		private final double[][] values;
		private final double[][] relativeUncertainties;
		public Table(TableId id, String [] columns, double[] groups, double values[][], double relativeUncertainties[][]) {
			this.id = id;
			this.columns = columns;
			this.groups = groups;
			this.values = values;
			this.relativeUncertainties = relativeUncertainties;
		}
		public TableId getId() {
			return id;
		}
		public String[] getColumns() {
			return columns;
		}
		public double[] getGroups() {
			return groups;
		}
		public double[][] getValues() {
			return values;
		}
		public double[][] getRelativeUncertainties() {
			return relativeUncertainties;
		}
		/**
		 * A linear search that returns the first match when names repeat. Its
		 * IllegalArgumentException for an unknown name passes out of getSensitivities,
		 * getRelativeUncertainties and isZero.
		 */
		private int findColumn(String column){
			for (int i=0; i<columns.length; i++) {
				if (columns[i].equals(column)) {
					return i;
				}
			}
			throw new IllegalArgumentException("Column ["+column+"] not found");
		}
		public double[] getSensitivities(String column){
			// Returns the stored row itself, so a caller that writes to it changes the table.
			return values[findColumn(column)];
		}
		public double[] getRelativeUncertainties(String column){
			return relativeUncertainties[findColumn(column)];
		}
		/** @return true if all sensitivity values of the column are zero. */
		public boolean isZero(String column){
			double[] sens = getSensitivities(column);
			for (int i=0; i<sens.length; i++) {
				// A NaN entry is not equal to zero, so it makes the column count as non-zero. An
				// empty column returns true.
				if (sens[i] != 0.0 && sens[i] != -0.0) {
					return false;
				}
			}
			return true;
		}
	}
	
	private final Map<TableId, Table> tables = new HashMap<TableId, SG33SensitivityFile.Table>(); 
	/**
	 * Ids compare by both strings, so two tables for the same parameter and isotope cannot
	 * coexist.
	 */
	public void addTable(Table t) {
		if (tables.containsKey(t.getId())) {
			throw new IllegalArgumentException("Table "+t.getId()+" already present");
		}
		tables.put(t.getId(), t);
	}
	public SortedSet<String> getParameters() {
		SortedSet<String> result = new TreeSet<String>();
		for (TableId id : tables.keySet()) {
			result.add(id.getParameter());
		}
		return result;
	}
	/**
	 * An unknown parameter gives an empty set.
	 */
	public SortedSet<String> getIsotopeNames(String parameter){
		SortedSet<String> result = new TreeSet<String>();
		for (TableId id : tables.keySet()) {
			if (parameter.equals(id.getParameter())) {
				result.add(id.getIsotope());
			}
		}
		return result;
	}
	/**
	 * Throws instead of returning null, so callers should check getIsotopeNames first when a table
	 * may be absent.
	 */
	public Table getTable(String parameter, String isotopeName) {
		TableId id = new TableId(parameter, isotopeName);
		Table t = tables.get(id);
		if (t == null) {
			throw new IllegalArgumentException("Table "+id+" not found");
		}
		return t;
	}
}
