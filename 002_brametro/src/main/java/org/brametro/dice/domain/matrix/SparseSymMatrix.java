/*
 * Symmetric matrix over one ordered id list and a sparse cell map whose keys are stored once per
 * unordered pair. Lookups by id or index go through the normalising CellId. reorderByIds and
 * reorderByClusters return new matrices with a new id order but the same cells map. cut builds a
 * SparseRectMatrix from chosen row and column ids.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import smile.clustering.HierarchicalClustering;
import smile.clustering.linkage.Linkage;
import smile.clustering.linkage.UPGMCLinkage;

public class SparseSymMatrix<K extends Comparable<K>, V> extends SymMatrix<K, V> {

	public static final long serialVersionUID = 4920538032656433989L;

	public static class CellId<K extends Comparable<K>> implements Serializable {

		public static final long serialVersionUID = 4920538032656433989L;
		
		private final K idRow;
		private final K idColumn;
		
		/**
		 * The larger id goes into idRow, so new CellId(A,B) and new CellId(B,A) both store row B
		 * and column A, and equals and hashCode treat them as one key.
		 */
		public CellId(K idRow, K idColumn) {
			if (idRow.compareTo(idColumn) >= 0) {
				this.idRow = idRow;
				this.idColumn = idColumn;
			}
			else {
				this.idRow = idColumn;
				this.idColumn = idRow;
			}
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
			return idRow.hashCode() + 37 * idColumn.hashCode();
		}

		public K getIdRow() {
			return idRow;
		}

		public K getIdColumn() {
			return idColumn;
		}
		
		
	}

	private final List<K> ids;
	private final Map<CellId<K>, V> cells;
	
	public SparseSymMatrix(Class<?> valueClass, Map<CellId<K>, V> cells) {
		super(valueClass);
		// The map is kept by reference and shared with any matrix derived through the reorder
		// methods.
		this.cells = cells;
		ids = extractIds(cells);
	}	
	
	public SparseSymMatrix(Class<?> valueClass, List<K> ids, Map<CellId<K>, V> cells) {
		super(valueClass);
		this.cells = cells;
		// The ids list is stored as passed; getIds wraps it read-only, but changes made through
		// the caller's reference still show.
		this.ids = ids;
	}

	/**
	 * Builds the sorted union of both ids of every key, so each id appearing in any cell occurs
	 * once.
	 */
	private List<K> extractIds(Map<CellId<K>, V> cells) {
		SortedSet<K> sortedSet = new TreeSet<>();
		
		for (CellId<K> cellId : cells.keySet()) {
			sortedSet.add(cellId.getIdRow());
			sortedSet.add(cellId.getIdColumn());
		}
		
		return new ArrayList<K>(sortedSet);
	}

	@Override
	public int getDim() {
		return ids.size();
	}

	@Override
	public K getId(int index) {
		return ids.get(index);
	}
	
	@Override
	public List<K> getIds() {
		return Collections.unmodifiableList(ids);
	}

	/**
	 * A pair with no stored cell, such as a diagonal never put into the map, returns null.
	 */
	@Override
	public V getValue(K rowId, K columnId) {
		CellId<K> id = new CellId<K>(rowId, columnId); 
		return cells.get(id);
	}

	@Override
	public V getValue(int row, int col) {
		K rowId = getId(row);
		K colId = getId(col);
		
		return getValue(rowId, colId);
	}

	/**
	 * Returns the live map, so changes affect this matrix and every matrix sharing it.
	 */
	public Map<CellId<K>, V> getCells() {
		return cells;
	}

	@Override
	public SymMatrix<K, V> reorderByIds(Comparator<? super K> idsComparator) {
		List<K> idsReordered = new ArrayList<>(ids);
		idsReordered.sort(idsComparator);
		
		return new SparseSymMatrix<K, V>(getValueClass(), idsReordered, cells);
	}

	@Override
	public SymMatrix<K, V> reorderByClusters(Function<V, Double> distance) {
		int n = ids.size();
		
		// An empty matrix is returned unchanged rather than passed to the clustering.
		if (n <= 0) {
			return this;
		}
		
		double[][] dist = new double[n][n];
		
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				// distance receives every value including the diagonal and missing cells, so it
				// must accept null.
				dist[r][c] = distance.apply(getValue(r, c));   
			}				
		}

		// Builds UPGMC linkage on the full distance table and a hierarchical clustering from it;
		// the leaf order from ClusteringLeafOrder gives indices into ids.
		Linkage linkage = new UPGMCLinkage(dist);
		HierarchicalClustering clustering = new HierarchicalClustering(linkage);
		int[] permut = ClusteringLeafOrder.leafOrder(clustering, n);
		
		List<K> idsReordered = new ArrayList<K>(ids.size());
		
		for (int p : permut) {
			idsReordered.add(ids.get(p));
		}
		
		return new SparseSymMatrix<K, V>(getValueClass(), idsReordered, cells);
	}

	@Override
	public Matrix<K, V> cut(Predicate<K> predicateIdRow, Predicate<K> predicateIdCol) {
		// Row and column ids keep this matrix's current order, filtered by their predicates.
		List<K> idsRows = new ArrayList<>();
		
		for (K id : this.ids) {
			if (predicateIdRow.test(id)) {
				idsRows.add(id);
			}
		}
		
		List<K> idsCols = new ArrayList<>();
		
		for (K id : this.ids) {
			if (predicateIdCol.test(id)) {
				idsCols.add(id);
			}
		}
		
		Map<SparseRectMatrix.CellId<K>, V> cutCells = new HashMap<>();

		for (Map.Entry<CellId<K>, V> en : cells.entrySet()) {
			CellId<K> cellId = en.getKey();
			K idRow = cellId.getIdRow();
			K idCol = cellId.getIdColumn();
			
			// Each stored pair is tried both ways round, so cell (B,A) can fill both (B,A) and
			// (A,B) in the result when both ids pass both predicates.
			if (predicateIdRow.test(idRow) && predicateIdCol.test(idCol)) {
				cutCells.put(new SparseRectMatrix.CellId<K>(idRow, idCol), en.getValue());				
			}
			if (predicateIdRow.test(idCol) && predicateIdCol.test(idRow)) {
				cutCells.put(new SparseRectMatrix.CellId<K>(idCol, idRow), en.getValue());				
			}
		}
		
		return new SparseRectMatrix<K, V>(getValueClass(), idsRows, idsCols, cutCells);
	}
	
}
