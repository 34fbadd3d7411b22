/*
 * Stores a symmetric float matrix as a jagged lower triangle plus an ID list and an ID-to-index
 * map, so each pair is kept once and found by IDs or by indices. Reordering, by a comparator on
 * IDs or by clustering, goes through permute, which builds a new matrix and leaves this one
 * unchanged. cut instead copies the chosen cells into a SparseRectMatrix. The triangle array
 * passed in stays shared with its creator.
 */
package org.brametro.dice.domain.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import smile.clustering.HierarchicalClustering;
import smile.clustering.linkage.Linkage;
import smile.clustering.linkage.UPGMCLinkage;

/**
 * Symmetric matrix holding a float for every pair of IDs, stored as its lower triangle.
 * 
 * @param <K> Key value type.
 */
public class DenseSymMatrixFloat<K extends Comparable<K>> extends SymMatrix<K, Float>
{
    /** For streaming. */
    public static final long serialVersionUID = 4920538032656433989L;

    private final List<K> ids;

    /** Row r holds r + 1 values: the columns 0 .. r, diagonal included. */
    private final float[][] lowerTriangle;

    /** Index of each ID in ids. */
    private final Map<K, Integer> indexes;


    /**
     * @param ids IDs of the rows/columns.
     * @param lowerTriangle Lower triangle, row r having r + 1 values. Kept, not copied.
     */
    public DenseSymMatrixFloat(K[] ids, float[][] lowerTriangle)
    {
        super(Float.class);
        // The IDs are copied into a new list. If an ID appears twice, the map below keeps the
        // index of its last occurrence.
        this.ids = new ArrayList<>(Arrays.asList(ids));
        this.lowerTriangle = lowerTriangle;
        this.indexes = new HashMap<>();
        for (int i = 0; i < ids.length; i++)
        {
            indexes.put(ids[i], i);
        }
    }


    @Override
    public int getDim()
    {
        return ids.size();
    }


    @Override
    public K getId(int idx)
    {
        return ids.get(idx);
    }


    @Override
    public List<K> getIds()
    {
        return Collections.unmodifiableList(ids);
    }


    /**
     * @return The value, or null when either ID is not in this matrix.
     */
    @Override
    public Float getValue(K rowId, K columnId)
    {
        Integer row = indexes.get(rowId);
        Integer col = indexes.get(columnId);
        if (row == null || col == null)
        {
            return null;
        }
        return getValue(row.intValue(), col.intValue());
    }


    @Override
    public Float getValue(int row, int col)
    {
        // Only the lower half is stored, so a pair above the diagonal is read mirrored; for
        // example, (1, 3) reads lowerTriangle[3][1].
        return (row >= col) ? lowerTriangle[row][col] : lowerTriangle[col][row];
    }


    @Override
    public DenseSymMatrixFloat<K> reorderByIds(Comparator<? super K> keyComparator)
    {
        List<K> idsReordered = new ArrayList<>(ids);
        idsReordered.sort(keyComparator);
        int[] permut = new int[idsReordered.size()];
        for (int i = 0; i < permut.length; i++)
        {
            // permut[i] is the old index of the i-th ID in sorted order. For example, ids [b, a,
            // c] sort to [a, b, c], giving permut [1, 0, 2].
            permut[i] = indexes.get(idsReordered.get(i));
        }
        return permute(permut);
    }


    @Override
    public DenseSymMatrixFloat<K> reorderByClusters(Function<Float, Double> distanceFn)
    {
        int n = ids.size();

        // An empty matrix has nothing to cluster and is returned as is.
        if (n <= 0)
        {
            return this;
        }

        double[][] dist = new double[n][n];
        for (int r = 0; r < n; r++)
        {
            for (int c = 0; c < n; c++)
            {
                // Both halves of the full n × n distance array are filled from the triangle
                // through distanceFn.
                dist[r][c] = distanceFn.apply(getValue(r, c));
            }
        }

        Linkage linkage = new UPGMCLinkage(dist);
        HierarchicalClustering clustering = new HierarchicalClustering(linkage);
        // The dendrogram leaf order becomes the permutation, so IDs of one cluster end up in
        // adjacent rows and columns.
        return permute(ClusteringLeafOrder.leafOrder(clustering, n));
    }


    /**
     * @param permut Old index of each new row/column.
     * 
     * @return New matrix with the rows and columns in the given order.
     */
    @SuppressWarnings("unchecked")
    private DenseSymMatrixFloat<K> permute(int[] permut)
    {
        int n = permut.length;
        // A generic array cannot be created directly. A Comparable array is created and cast,
        // which works at run time because K's erasure is Comparable.
        K[] newIds = (K[]) new Comparable[n];
        float[][] newVals = new float[n][];
        for (int r = 0; r < n; r++)
        {
            newIds[r] = ids.get(permut[r]);
            newVals[r] = new float[r + 1];
            for (int c = 0; c <= r; c++)
            {
                // Reading through getValue with old indices also covers pairs where permut[c] >
                // permut[r], which lie in the old upper half.
                newVals[r][c] = getValue(permut[r], permut[c]);
            }
        }
        return new DenseSymMatrixFloat<K>(newIds, newVals);
    }


    /**
     * Rows and columns keep the current order of the IDs.
     */
    @Override
    public Matrix<K, Float> cut(Predicate<K> rowFilter, Predicate<K> colFilter)
    {
        // Each ID is tested against both filters on its own, so it may become a row, a column,
        // both or neither.
        List<K> idsRows = new ArrayList<>();
        List<K> idsCols = new ArrayList<>();
        for (K id : ids)
        {
            if (rowFilter.test(id))
            {
                idsRows.add(id);
            }
            if (colFilter.test(id))
            {
                idsCols.add(id);
            }
        }

        Map<SparseRectMatrix.CellId<K>, Float> cells = new HashMap<>();
        for (K idRow : idsRows)
        {
            int row = indexes.get(idRow);
            for (K idCol : idsCols)
            {
                // Every selected row and column pair gets a cell; for example, 2 rows and 3
                // columns give 6 cells.
                cells.put(new SparseRectMatrix.CellId<K>(idRow, idCol), getValue(row, indexes.get(idCol)));
            }
        }

        return new SparseRectMatrix<K, Float>(getValueClass(), idsRows, idsCols, cells);
    }
}
