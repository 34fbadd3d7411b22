package org.brametro.dice.domain.matrix;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Symmetric NxN matrix whose rows and columns share the same IDs.
 * 
 * @param <K> Key value type.
 * @param <V> Matrix element value type.
 */
public abstract class SymMatrix<K extends Comparable<K>, V> extends Matrix<K, V>
{
    /** For streaming. */
    public static final long serialVersionUID = 4920538032656433989L;
    

    /**
     * Initializes new symmetrical matrix with the given value type.
     * 
     * @param valueClass Element type.
     */
    public SymMatrix(Class<?> valueClass)
    {
        // Only the element type goes to Matrix. The order and the IDs are supplied by the subclass
        // through getDim() and getId().
        super(valueClass);
    }


    /**
     * @return The order of this symmetric matrix.
     */
    public abstract int getDim();

    
    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getRowCount()
     */
    @Override
    public final int getRowCount()
    {
        // Final, so a subclass can never report a row count that differs from the column count;
        // both are getDim().
        return getDim();
    }
    
    
    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getColumnCount()
     */
    @Override
    public final int getColumnCount()
    {
        return getDim();
    }


    /**
     * Finds ID for row/column.
     * 
     * @param idx Position [0 .. {@link SymMatrix#getDim()} - 1].
     * 
     * @return ID of a matrix row/column at the specified index.
     */
    public abstract K getId(int idx);

    
    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getColumnId(int)
     */
    @Override
    public final K getColumnId(int idx)
    {
        // Rows and columns share one ID sequence, so column idx and row idx name the same key and
        // take the same range.
        return getId(idx);
    }
    
    
    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getRowId(int)
     */
    @Override
    public final K getRowId(int idx)
    {
        return getId(idx);
    }
    
    
    /**
     * @return IDs of all rows/columns.
     */
    public abstract List<K> getIds();
    

    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getRowIds()
     */
    @Override
    public final List<K> getRowIds()
    {
        // Both axes return the same getIds() list, so any reordering moves rows and columns
        // together.
        return getIds();
    }


    /**
     * @see org.brametro.dice.domain.matrix.Matrix#getColumnIds()
     */
    @Override
    public final List<K> getColumnIds()
    {
        return getIds();
    }
    
    
    /**
     * Orders this matrix by rows/columns IDs.
     * 
     * @param keyComparator Comparator for keys.
     * 
     * @return Reordered matrix.
     */
    public abstract SymMatrix<K, V> reorderByIds(Comparator<? super K> keyComparator);
    
    
    /**
     * Orders this matrix rows/columns by clusters.
     * 
     * @param distanceFn Function mapping an element value to a distance.
     * 
     * @return Reordered matrix.
     */
    public abstract SymMatrix<K, V> reorderByClusters(Function<V, Double> distanceFn);

    
    /**
     * Cuts the rows and columns accepted by the given filters.
     * 
     * @param rowFilter Row ID filter.
     * @param colFilter Column ID filter.
     * 
     * @return Cut matrix.
     */
    public abstract Matrix<K, V> cut(Predicate<K> rowFilter, Predicate<K> colFilter);
}
