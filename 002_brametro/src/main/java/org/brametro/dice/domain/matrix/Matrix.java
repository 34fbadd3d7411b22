/*
 * Defines the shape shared by keyed matrices: the element class, row and column counts, the ID at
 * each index, and value lookup by ID pair or by index pair. Subclasses choose the storage. Both
 * lookup forms return null for a cell that holds no value. The element class is set once by the
 * subclass constructor and only read afterwards.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;
import java.util.List;

/**
 * Matrix whose rows and columns are identified by keys. Matrices are sent over the HTTP
 * connection, so they are serializable.
 * 
 * @param <K> Key value type.
 * @param <V> Matrix element value type.
 */
public abstract class Matrix<K extends Comparable<K>, V> implements Serializable
{
    /** For streaming. */
    public static final long serialVersionUID = 4920538032656433989L;

    /** Class of the element values, for the renderers of the GUI. */
    private final Class<?> valueClass;


    /**
     * @param valueClass Element type.
     */
    protected Matrix(Class<?> valueClass)
    {
        // Stored as given. DenseSymMatrixFloat passes Float.class, and its cut hands
        // getValueClass() on so that the cut result reports the same class.
        this.valueClass = valueClass;
    }


    /**
     * @return Class of the element values.
     */
    public Class<?> getValueClass()
    {
        return valueClass;
    }


    /**
     * @return Number of rows.
     */
    public abstract int getRowCount();


    /**
     * @return Number of columns.
     */
    public abstract int getColumnCount();


    /**
     * @param idx Row index [0 .. {@link #getRowCount()} - 1].
     * 
     * @return ID of the row.
     */
    public abstract K getRowId(int idx);


    /**
     * @param idx Column index [0 .. {@link #getColumnCount()} - 1].
     * 
     * @return ID of the column.
     */
    public abstract K getColumnId(int idx);


    /**
     * @return IDs of all rows, in row order.
     */
    public abstract List<K> getRowIds();


    /**
     * @return IDs of all columns, in column order.
     */
    public abstract List<K> getColumnIds();


    /**
     * @param rowId Row ID.
     * @param columnId Column ID.
     * 
     * @return Element value, or null for a cell without value.
     */
    public abstract V getValue(K rowId, K columnId);


    /**
     * @param row Row index.
     * @param col Column index.
     * 
     * @return Element value, or null for a cell without value.
     */
    public abstract V getValue(int row, int col);
}
