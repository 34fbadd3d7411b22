package org.brametro.dice.domain.crit.sensitivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.sens.domain.EnergyGroups;

public class EnergyGroupsParser {
	private static final Logger		logger								= Logger.getLogger(EnergyGroupsParser.class);

	private static final double		DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP	= 2e7;

	private static final double		DEFAULT_LOWER_ENERGY_OF_LAST_GROUP	= 1e-5;

	/**
	 * Parses a file describing the energy groups: one energy boundary per line (blank lines are
	 * skipped). Energies outside the default bounds are ignored; the bounds are returned in
	 * decreasing order.
	 * @param energyGroupsFile
	 * @return
	 * @throws EnergyGroupsFormatException if the file cannot be read, a line is not a number, or
	 *             no group is found
	 */
	public static EnergyGroups parse(File energyGroupsFile) throws EnergyGroupsFormatException {
		LineNumberReader r = null;
		try {
			r = new LineNumberReader(new BufferedReader(new FileReader(energyGroupsFile)));
			// A reverse-ordered TreeSet sorts the bounds by decreasing energy and drops
			// duplicates, so a boundary repeated in the file counts once.
			Set<Double> boundsSet = new TreeSet<Double>(Collections.reverseOrder());
			/*
			 * Always add the default upper and lower boundaries (even if the file does not
			 * specify them)
			 */
			boundsSet.add(DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP);
			boundsSet.add(DEFAULT_LOWER_ENERGY_OF_LAST_GROUP);
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() <= 0) {
					continue;
				}
				double energy = Double.parseDouble(line);
				// Values outside [1e-5, 2e7] are dropped silently rather than rejected.
				if (DEFAULT_LOWER_ENERGY_OF_LAST_GROUP <= energy
						&& energy <= DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP) {
					boundsSet.add(energy);
				}
			}
			double[] bounds = new double[boundsSet.size()];
			int i = 0;
			for (Double d : boundsSet) {
				bounds[i++] = d;
			}
			// Two entries mean that only the defaults are left. A file holding just 1.0 gives
			// {2e7, 1.0, 1e-5}, which is two groups, and passes.
			if (bounds.length <= 2) {
				throw new EnergyGroupsFormatException("Bad format: unable to find any group");
			}
			return new EnergyGroups(energyGroupsFile.getName(), bounds);
		} catch (NumberFormatException e) {
			// r is non-null here, because only the FileReader constructor can fail before r is
			// assigned, and it throws FileNotFoundException.
			throw new EnergyGroupsFormatException("Cannot parse line " + r.getLineNumber(), e);
		} catch (FileNotFoundException e) {
			throw new EnergyGroupsFormatException("Cannot find file " + energyGroupsFile.getName(),
					e);
		} catch (IOException e) {
			throw new EnergyGroupsFormatException("Cannot parse line " + r.getLineNumber(), e);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}
}
