/*
 * Fixes the matrix ID type to CritEvalId, parsing each ID string with CritEvalId.valueOf. A
 * RuntimeException from that parser makes the base constructor close the file and rethrow.
 */
package org.brametro.dice.domain.matrix;

import java.io.File;
import java.io.IOException;

import org.brametro.dice.domain.crit.CritEvalId;

/**
 * Reader of the matrix file between evaluations ({@code matrices_sens/matrixEvals.bin}); the
 * IDs are full evaluation IDs, like {@code HEU-MET-FAST-001}. See {@link BinaryMatrix} for the
 * format.
 */
public class BinaryMatrixEvals extends BinaryMatrix<CritEvalId>
{
    public BinaryMatrixEvals(File matrixFile) throws IOException
    {
        super(matrixFile, CritEvalId::valueOf);
    }
}
