/*
 * Fixes the matrix ID type to CritCaseId, parsing each ID string with CritCaseId.valueOf. A
 * RuntimeException from that parser makes the base constructor close the file and rethrow.
 */
package org.brametro.dice.domain.matrix;

import java.io.File;
import java.io.IOException;

import org.brametro.dice.domain.crit.CritCaseId;

/**
 * Reader of the matrix file between cases ({@code matrices_sens/matrixCases.bin}); the IDs are
 * full case IDs, like {@code HEU-MET-FAST-001-002}. See {@link BinaryMatrix} for the format.
 */
public class BinaryMatrixCases extends BinaryMatrix<CritCaseId>
{
    public BinaryMatrixCases(File matrixFile) throws IOException
    {
        super(matrixFile, CritCaseId::valueOf);
    }
}
