/*
 * Turns a DiceQueryResult into a read-only Swing table model. The constructor copies each result
 * row into an array ordered by the given columns, and the getters serve those arrays with the
 * labels as column headers.
 */
package org.brametro.dice.app.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;

public class DiceQueryResultTableModel extends AbstractTableModel {

   /**
    * Labels and columns are parallel by index; the column count comes from columns, so labels
    * needs at least as many entries or getColumnName fails.
    */
   private String[] labels;
   private Column[] columns;
	private List<Object[]> cells;
	
	public DiceQueryResultTableModel( DiceQueryResult queryResult, List<String> labels, List<Column> columns ) {
		this.labels = labels.toArray( new String[0] );
		this.columns = columns.toArray( new Column[0] );
		cells = new ArrayList<Object[]>();
		// Each row's map is read in column order; a column absent from a row's map yields a null
		// cell.
		for( Map<Column, Comparable> row : queryResult.getRows() ) {
			Object[] r = new Object[this.columns.length];
			for( int c=0; c<this.columns.length; ++c )
				r[c] = row.get( this.columns[c] );
			cells.add( r );
		}
	}

	public Column getColumn( int columnIndex ) { return columns[columnIndex]; }
	
	@Override public Class<?> getColumnClass( int columnIndex ) {
		Column column = columns[columnIndex];
		Class<?> clazz = column.getColumnClass();
		// Every subclass of DicEntry is reported as DicEntry itself, so renderers and sorters see
		// one class for all entry columns.
		if( DicEntry.class.isAssignableFrom( clazz ) )
			return DicEntry.class;
		return clazz;
	}
	@Override public int getColumnCount() { return columns.length; }
	@Override public String getColumnName( int columnIndex ) { return labels[columnIndex]; }
	@Override public int getRowCount() { return cells.size(); }
	@Override public Object getValueAt( int rowIndex, int columnIndex ) {
		Object[] row = cells.get( rowIndex );
		return row[columnIndex];
	}
	@Override public boolean isCellEditable( int rowIndex, int columnIndex ) { return false; }
	/**
	 * Editing is refused twice: isCellEditable returns false so JTable never starts an edit, and a
	 * direct call here throws.
	 */
	@Override public void setValueAt( Object value, int rowIndex, int columnIndex ) { throw new IllegalStateException( "TableModel is not editable" ); }

}
