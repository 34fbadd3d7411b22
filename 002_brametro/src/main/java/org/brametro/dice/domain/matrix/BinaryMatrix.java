/*
 * Reads a keyed square matrix of doubles from a file one row at a time. The constructor checks the
 * leading marker, reads the count and the IDs, and keeps the offset where the values start.
 * readRow then seeks straight to any row from that offset. One RandomAccessFile stays open until
 * close and all reads move its single file pointer, so calls on one instance must not overlap.
 * Subclasses only fix the ID type by supplying a parser.
 */
package org.brametro.dice.domain.matrix;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Reader of a square matrix file, reading one row at a time so that a large matrix need not be
 * loaded whole.
 * <p>
 * File format, big-endian as written by {@link java.io.DataOutputStream}:
 * <ol>
 * <li>the 4 ASCII bytes {@code DMX1};</li>
 * <li>{@code int} n, the number of rows (and columns);</li>
 * <li>n IDs, each written with {@link java.io.DataOutput#writeUTF(String)} in the form the ID's
 * {@code toString()} gives, the ID of row/column i being the i-th;</li>
 * <li>n &times; n {@code double} values, row by row: value (r, c) is at index r &times; n + c.</li>
 * </ol>
 * 
 * @param <K> ID type.
 */
public abstract class BinaryMatrix<K> implements Closeable
{
    /** "DMX1". */
    private static final int MAGIC = 0x444D5831;

    private final RandomAccessFile file;

    private final List<K> ids;

    /** Position of the first value in the file. */
    private final long dataOffset;


    /**
     * Opens the file and reads its header; the file stays open until {@link #close()}.
     * 
     * @param matrixFile Matrix file.
     * @param idParser Turns an ID string of the file into an ID.
     * 
     * @throws IOException If the file cannot be read or is not a matrix file.
     */
    protected BinaryMatrix(File matrixFile, Function<String, K> idParser) throws IOException
    {
        file = new RandomAccessFile(matrixFile, "r");
        try
        {
            if (file.readInt() != MAGIC)
            {
                throw new IOException("[" + matrixFile + "] is not a matrix file");
            }
            int n = file.readInt();
            // A negative n makes this ArrayList constructor throw IllegalArgumentException, which
            // the catch below also handles.
            List<K> readIds = new ArrayList<>(n);
            for (int i = 0; i < n; i++)
            {
                readIds.add(idParser.apply(file.readUTF()));
            }
            ids = Collections.unmodifiableList(readIds);
            dataOffset = file.getFilePointer();
        }
        catch (IOException | RuntimeException e)
        {
            // When the constructor throws, the caller never gets this instance and cannot close
            // it, so the file is closed here.
            file.close();
            throw e;
        }
    }


    /**
     * @return IDs of the rows/columns, in file order.
     */
    public List<K> getIds()
    {
        return ids;
    }


    /**
     * @param row Row index [0 .. n - 1].
     * 
     * @return All n values of the row.
     * 
     * @throws IOException If the row cannot be read.
     */
    public double[] readRow(int row) throws IOException
    {
        int n = ids.size();
        byte[] bytes = new byte[n * 8];
        // Row r starts r × n × 8 bytes after the data offset. For example, with n = 3, row 2
        // starts 48 bytes in and 24 bytes are read. The long cast keeps that product from
        // overflowing int.
        file.seek(dataOffset + (long) row * n * 8);
        file.readFully(bytes);
        double[] values = new double[n];
        // ByteBuffer is big-endian by default, the same order DataOutputStream writes.
        ByteBuffer.wrap(bytes).asDoubleBuffer().get(values);
        return values;
    }


    @Override
    public void close() throws IOException
    {
        file.close();
    }
}
