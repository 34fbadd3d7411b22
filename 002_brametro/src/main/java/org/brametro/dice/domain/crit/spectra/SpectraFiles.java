package org.brametro.dice.domain.crit.spectra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;

/**
 * Loads a spectra file either from a local user file or by downloading a calculation file.
 */
public class SpectraFiles
{

    /**
     * Gets the spectra file.
     * 
     * @param plotPath
     *            the path to the file (user or table drive)
     * @return the file content
     * @throws IOException
     * @throws HandbookFileNotFoundException
     * @throws HandbookFileUnauthorizedException
     * @throws SpectraFormatException
     */
    public static SpectraFile getSpectraFile(SpectraPlotPath plotPath) throws IOException,
            HandbookFileNotFoundException, HandbookFileUnauthorizedException, SpectraFormatException
    {
        // A user-file origin is parsed from the local file. Any other origin goes through the
        // calculation file id, which the SpectraPlotPath constructor requires to be non-null in
        // that case.
        if (plotPath.getPlotOrigin().isUserFile())
        {
            File spectraFile = plotPath.getPlotOrigin().getUserFile();
            return SpectraFileParser.parse(spectraFile);
        }
        return getSpectraFile(plotPath.getCalcFileId());

    }

    /**
     * Gets the content of the spectra file of a calculation.
     * 
     * @param calcFileId
     *            the path to the file (table drive)
     * @return the file content
     * @throws IOException
     * @throws HandbookFileNotFoundException
     * @throws HandbookFileUnauthorizedException
     * @throws SpectraFormatException
     */
    public static SpectraFile getSpectraFile(CritCalcFileId calcFileId) throws IOException,
            HandbookFileNotFoundException, HandbookFileUnauthorizedException, SpectraFormatException
    {
        DiceConnection diceConnection = DiceConnectionManager.INSTANCE
                .getCurrentConnection();
        CritCalcFilesServiceR calcFilesService = diceConnection.getCritCalcFilesService();
        // try-with-resources closes the downloaded stream even when parsing throws
        // SpectraFormatException or IOException.
        try (InputStream is = calcFilesService.download(calcFileId))
        {
            SpectraFile result = SpectraFileParser.parse(is);
            return result;
        }
    }

}
