/*
 * Rectangular matrix with separate ordered row and column id lists over a sparse map of cells,
 * answering lookups by id or by index.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SparseRectMatrix<K extends Comparable<K>, V> extends Matrix<K, V> {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Key for one cell; unlike the symmetric CellId it keeps row and column in the given order, so
	 * (A,B) and (B,A) are different cells.
	 */
	public static class CellId<K extends Comparable<K>> implements Serializable {

		public static final long serialVersionUID = 4920538032656433989L;
		
		private final K idRow;
		private final K idColumn;
		
		public CellId(K idRow, K idColumn) {
			this.idRow = idRow;
			this.idColumn = idColumn;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			else if (!(obj instanceof CellId)) {
				return false;
			}
			else {
				CellId<?> other = (CellId<?>) obj;
				return other.idRow.equals(idRow) && other.idColumn.equals(idColumn);
			}
		}

		@Override
		public int hashCode() {
			// Mixes the two hashes unevenly so that swapped ids usually hash differently.
			return idRow.hashCode() + 37 * idColumn.hashCode();
		}

		public K getIdRow() {
			return idRow;
		}

		public K getIdColumn() {
			return idColumn;
		}
			
	}
	
	private final List<K> idsRows;
	private final List<K> idsCols;
	private final Map<CellId<K>, V> cells;
	
	/**
	 * Row and column ids are the distinct keys found in cells, each in natural sorted order.
	 */
	public SparseRectMatrix(Class<?> valueClass, Map<CellId<K>, V> cells) {
		this(valueClass, extractRowIds(cells), extractColumnIds(cells), cells);
	}	
	
	public SparseRectMatrix(Class<?> valueClass, List<K> idsRows, List<K> idsCols, Map<CellId<K>, V> cells) {
		super(valueClass);
		// The cells map is kept by reference, while the id lists are copied.
		this.cells = cells;
		this.idsRows = new ArrayList<>(idsRows);
		this.idsCols = new ArrayList<>(idsCols);
	}

	private static <K extends Comparable<K>, V> List<K> extractRowIds(Map<CellId<K>, V> cells) {
		SortedSet<K> sortedSet = new TreeSet<>();
		
		for (CellId<K> cellId : cells.keySet()) {
			sortedSet.add(cellId.getIdRow());
		}
		
		return new ArrayList<>(sortedSet);
	}
	
	private static <K extends Comparable<K>, V> List<K> extractColumnIds(Map<CellId<K>, V> cells) {
		SortedSet<K> sortedSet = new TreeSet<>();
		
		for (CellId<K> cellId : cells.keySet()) {
			sortedSet.add(cellId.getIdColumn());
		}
		
		return new ArrayList<K>(sortedSet);
	}

	@Override
	public int getRowCount() {
		return idsRows.size();
	}

	@Override
	public int getColumnCount() {
		return idsCols.size();
	}

	@Override
	public K getRowId(int index) {
		return idsRows.get(index);
	}
	
	@Override
	public K getColumnId(int index) {
		return idsCols.get(index);
	}
	
	@Override
	public List<K> getRowIds() {
		return Collections.unmodifiableList(idsRows);
	}
	
	@Override
	public List<K> getColumnIds() {
		return Collections.unmodifiableList(idsCols);
	}
	
	/**
	 * A pair with no stored cell returns null, including ids listed as rows or columns that have
	 * no cells.
	 */
	@Override
	public V getValue(K rowId, K columnId) {
		CellId<K> id = new CellId<K>(rowId, columnId); 
		return cells.get(id);
	}

	/**
	 * Indexes are turned into ids first, so an out-of-range index throws IndexOutOfBoundsException
	 * from the list.
	 */
	@Override
	public V getValue(int row, int col) {
		K rowId = getRowId(row);
		K colId = getColumnId(col);
		
		return getValue(rowId, colId);
	}
	
}
