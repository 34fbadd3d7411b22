/*
 * Reads a fixed-width text spectrum into a SpectraFile. Only lines exactly 72 characters long that
 * do not start with " TOTAL" become groups, and each is cut into seven fields at fixed columns.
 * parse(File) opens the file and hands the stream to parse(InputStream), which closes it.
 */
package org.brametro.dice.domain.crit.spectra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class SpectraFileParser {

	public static SpectraFile parse(File file) throws IOException, SpectraFormatException {
		return parse(new FileInputStream(file));
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static SpectraFile parse(InputStream is) throws IOException, SpectraFormatException {
		List<SpectraFile.Group> groups = new ArrayList<>();
		LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(is)));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Lines of any other length, blank ones included, are skipped without error.
				if (line.length() != 72) {
					continue;
				}
				if (line.startsWith(" TOTAL")) {
					continue;
				}
				// Field columns are 0-4 group number, 4-16 eUp, 16-28 flux, 28-39 capture, 39-50
				// fission, 50-61 n2n and 61-72 product; a blank field trims to "" and fails to
				// parse.
				int groupNumber = Integer.parseInt(line.substring(0, 4).trim());
				double eUp = Double.parseDouble(line.substring(4, 16).trim());
				double flux = Double.parseDouble(line.substring(16, 28).trim());
				double capture = Double.parseDouble(line.substring(28, 39).trim());
				double fission = Double.parseDouble(line.substring(39, 50).trim());
				double n2n = Double.parseDouble(line.substring(50, 61).trim());
				double product = Double.parseDouble(line.substring(61, 72).trim());
				SpectraFile.Group group = new SpectraFile.Group(groupNumber, eUp, flux, capture, fission, n2n, product);
				groups.add(group);
			}
		}
		catch (IndexOutOfBoundsException e) {
			throw new SpectraFormatException("Cannot parse line "+reader.getLineNumber(), e);
		}
		catch (NumberFormatException e) {
			// getLineNumber counts the lines read so far, so it names the line that failed,
			// counting from 1.
			throw new SpectraFormatException("Cannot parse line "+reader.getLineNumber(), e);
		}
		finally {
			if (reader != null) reader.close();
		}
		
		if (groups.isEmpty()) {
			throw new SpectraFormatException("Bad format: unable to find any group");
		}
		
		return new SpectraFile(groups);
	}
}
