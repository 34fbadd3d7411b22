/*
 * Checks that SpectraFileParser reads group lines into energy bounds and per-group columns. A
 * malformed number and a file without any group line each raise their own exception type.
 */
package org.brametro.dice.domain.crit.spectra;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.brametro.dice.domain.PlotFormatException;
import org.brametro.dice.domain.crit.spectra.SpectraFile.eSpectraData;
import org.junit.Test;

public class SpectraFileParserTest {

	@Test
	public void parsesGroupLinesAndSkipsHeadersAndTotal() throws Exception {
		File f = new File(getClass().getResource("/org/brametro/dice/domain/crit/spectra/spectra.txt").toURI());
		SpectraFile spectra = SpectraFileParser.parse(f);

		// The three values per column come with four bounds, which are the edges around and
		// between the three groups.
		assertArrayEquals(new double[] { 2e7, 1e5, 0.625, 1e-5 }, spectra.getBounds(), 1e-12);
		assertArrayEquals(new double[] { 0.5, 0.3, 0.2 }, spectra.getSpectraDataColumn(eSpectraData.FLUX), 1e-12);
		assertArrayEquals(new double[] { 0.02, 0.01, 0.04 }, spectra.getSpectraDataColumn(eSpectraData.FISSION), 1e-12);
	}

	@Test(expected = SpectraFormatException.class)
	public void badNumberIsAFormatError() throws Exception {
		// This is a single group line whose second value holds a letter; the parser must reject it
		// rather than pass over it as a header.
		String line = "   1  2.0000E+07  5.00x0E-01  1.000E-02  2.000E-02  0.000E+00  5.000E-02\n";
		SpectraFileParser.parse(new ByteArrayInputStream(line.getBytes(StandardCharsets.US_ASCII)));
	}

	/**
	 * The plots panel shows a PlotFormatException as a message, anything else as a bug report.
	 */
	@Test(expected = PlotFormatException.class)
	public void plainTextIsAPlotFormatError() throws Exception {
		SpectraFileParser.parse(new ByteArrayInputStream("some notes\n".getBytes(StandardCharsets.US_ASCII)));
	}
}
