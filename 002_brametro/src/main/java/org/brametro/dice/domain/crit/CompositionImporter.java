/*
 * Reads a semicolon-separated composition table and reconciles each data row with the composition
 * stored for that subcase, writing notes and SQL statements to the given writer. Each data row
 * becomes a map of isotope entries, which handleParsedComposition checks against the evaluation
 * loaded through CritService. It edits the loaded entries in memory and prints UPDATE or INSERT
 * statements, through logChange for changed values. The loaded evaluation is kept in currentEval
 * between rows. Both services must be set before parsing.
 */
package org.brametro.dice.domain.crit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.service.CritService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.Isotope;
import org.brametro.tools.StringToolbox;

/**
 * Imports CSV file into an existing DICE DB. <br/>
 * CSV file contains compositions (for ICSBEP case subcases). <br/>
 * First line gives indicative capture/fission per column. <br/>
 * Second line gives isotopes per column for compositions. <br/>
 */
public class CompositionImporter {

	/**
	 * Expects exactly one argument, the CSV path, and exits with -1 otherwise; any Throwable, such
	 * as an unreadable file, is caught and printed to standard output.
	 */
	public static void main(String[] args) {
		try {
			if (args.length != 1) {
				System.err.println("Usage: <CSV compositions file>");
				System.exit(-1);
			}
			CompositionImporter importer = new CompositionImporter();
			// Services of the first connection of the list that answers
			DiceConnectionManager.INSTANCE.initialize();
			DiceConnection connection = DiceConnectionManager.INSTANCE.getCurrentConnection();
			// Both services are needed before parsing: the second CSV line calls lookupsService
			// and each data row reaches critService.
			importer.setCritService(connection.getCritService());
			importer.setLookupsService(connection.getLookupsService());
			// Output uses the platform charset with autoflush on, while the input is always
			// decoded as UTF-8.
			importer.parseCsvFile(Paths.get(args[0]),
					new PrintWriter(new OutputStreamWriter(System.out, Charset.defaultCharset()), true));

		} catch (Throwable t) {
			System.out.println(t);
		}
	}

	private static final Logger logger = Logger.getLogger(CompositionImporter.class);

	private CritService critService;

	public void setCritService(CritService critService) {
		this.critService = critService;
	}

	private DICELookupsService lookupsService;

	public void setLookupsService(DICELookupsService lookupsService) {
		this.lookupsService = lookupsService;
	}

	/**
	 * Last evaluation loaded, reused while consecutive rows name the same evaluation; null until
	 * the first data row is handled. It stays on the instance, so a second parse with the same
	 * importer starts from it.
	 */
	private CritEvaluation currentEval = null;

	public void parseCsvFile(Path file, PrintWriter pw) throws IOException {
		// try-with-resources closes the file stream even when parsing throws.
		try (InputStream fis = Files.newInputStream(file)) {
			this.parseCsvFile(fis, pw);
		}
	}

	public void parseCsvFile(byte[] bytes, PrintWriter pw) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		this.parseCsvFile(bis, pw);
	}

	/**
	 * Imports the given UTF-8 CSV file.<br/>
	 * First line: indicative. Must contain capture or fission info.
	 * Second line: isotopes
	 * 
	 * @param inputStream
	 * @param pw
	 *            output writer
	 * @throws IOException
	 */
	public void parseCsvFile(InputStream inputStream, PrintWriter pw) throws IOException {
		logger.info("Parsing...");
		pw.println("-- Parsing...");
		pw.flush();
		Isotope[] isotopes = null;
		Boolean[] fissions = null;
		Boolean[] captures = null;
		// LineNumberReader supplies the 1-based count that the switch below uses to tell header
		// lines from data rows.
		LineNumberReader r = new LineNumberReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		String line;
		while ((line = r.readLine()) != null) {
			String[] columns = line.split(";");
			// The arrays are sized once, from the column count of the first line, so later lines
			// must have no more columns than it. Every column starts as neither fission nor
			// capture.
			if (isotopes == null) {
				isotopes = new Isotope[columns.length];
				captures = new Boolean[columns.length];
				fissions = new Boolean[columns.length];
				for (int i = 0; i < columns.length; i++) {
					isotopes[i] = null;
					captures[i] = Boolean.FALSE;
					fissions[i] = Boolean.FALSE;
				}
			}

			// After readLine the count is 1 for the first line and 2 for the second, so header
			// roles come from position, not content.
			int lineNumber = r.getLineNumber();
			switch (lineNumber) {
			case 1: {
				for (int i = 0; i < columns.length; i++) {
					// Exact, case-sensitive match with no trimming; any other text leaves the
					// column as neither kind.
					if ("fission".equals(columns[i])) {
						fissions[i] = Boolean.TRUE;
					} else if ("capture".equals(columns[i])) {
						captures[i] = Boolean.TRUE;
					}
				}
				break;
			}
			case 2: {
				// Columns 0 and 1 hold the subcase key in data rows, so isotopes start at column
				// 2. An unknown id is reported once here and leaves a null slot, which then prints
				// an error for each data row that has a value in that column.
				for (int i = 2; i < columns.length; i++) {
					String isotopeId = columns[i];
					if (lookupsService.existsIsotope(isotopeId)) {
						Isotope isotope = lookupsService.getIsotope(isotopeId);
						isotopes[i] = isotope;
					} else {
						pw.println("ERROR: " + isotopeId + " is unknown");
					}
				}
				break;
			}
			default:
				// Rows with two or fewer columns, or whose first cell starts with "--", are
				// skipped, so "--" rows act as comments.
				if ((columns.length > 2) && !columns[0].startsWith("--")) {
					// The key is the first cell, a hyphen, then the second cell passed through
					// rightJustisfy with width 3 and '0', parsed by CritSubcaseId.valueOf.
					CritSubcaseId critSubcaseId = CritSubcaseId.valueOf(
							columns[0] + "-" + StringToolbox.rightJustisfy(columns[1], 3, '0'));
					Map<Isotope, CompositionIsotope> parsedComposition = new HashMap<>();
					for (int i = 2; i < columns.length; i++) {
						String columnValue = columns[i];
						// Blank cells are skipped. A non-numeric cell makes the BigDecimal
						// constructor throw NumberFormatException, which ends the whole parse.
						if (columnValue.trim().length() > 0) {
							BigDecimal value = new BigDecimal(columnValue);
							// Values above 100 or below zero are only logged; they are still
							// stored.
							if (value.compareTo(new BigDecimal("100.0")) > 0) {
								logger.error(value + " too big");
							}
							if (value.signum() < 0) {
								logger.error(value + " is negative");
							}
							Isotope isotope = isotopes[i];
							CompositionIsotope compositionIsotope;
							if (isotope == null) {
								pw.println(critSubcaseId + ": error unknown isotope at column #" + i);
							} else {
								// A fission column always starts a new entry, replacing any entry
								// already mapped for that isotope, while a capture column adds to
								// an existing one. For both values to be kept, an isotope's
								// fission column must come before its capture column. Example:
								// fission 2.5 in column 3, then capture 0.7 in column 4 for the
								// same isotope, give one entry with fissions 2.5 and captures 0.7.
								if (fissions[i]) {
									compositionIsotope = new CompositionIsotope();
									compositionIsotope.setIsotope(isotope);
									compositionIsotope.setFissions(value);
								} else if (captures[i]) {
									compositionIsotope = parsedComposition.get(isotope);
									if (compositionIsotope == null) {
										compositionIsotope = new CompositionIsotope();
										compositionIsotope.setIsotope(isotope);
									} else {
										BigDecimal parsedFissions = compositionIsotope.getFissions();
										assert parsedFissions != null;
									}
									compositionIsotope.setCaptures(value);
								} else {
									// A known isotope with a value in a column labelled neither
									// fission nor capture stops the parse.
									throw new RuntimeException("Unexpected column [" + i + "]");
								}
								parsedComposition.put(isotope, compositionIsotope);
							}
						}
					}
					// Rows are handled as soon as they are read, so output for earlier rows is
					// already printed if a later row throws.
					this.handleParsedComposition(critSubcaseId, parsedComposition, pw);
				} // end if COMP
				break;
			} // eof switch
		} // end while
		// Closing the reader also closes the stream it wraps, including one passed in by a caller.
		r.close();
	}

	/**
	 * Harmonizes the parsed composition with the stored fission captures and
	 * stored final compositions
	 * 
	 * @param critSubcaseId
	 * @param parsedComposition
	 * @param pw
	 *            output writer
	 */
	private void handleParsedComposition(CritSubcaseId critSubcaseId,
			Map<Isotope, CompositionIsotope> parsedComposition, PrintWriter pw) {
		CritEvalId critEvalId = critSubcaseId.getCaseId().getEvalId();
		// The evaluation is reloaded only when the row names a different one, so rows for the same
		// evaluation should be grouped to avoid repeated loads.
		if ((this.currentEval == null) || !(critEvalId.equals(this.currentEval.getId()))) {
			if (!this.critService.existsEvaluation(critEvalId)) {
				pw.println("ERROR: " + critEvalId + " does not exists !");
				return;
			}
			this.currentEval = critService.loadEvaluation(critEvalId);
		} // EOF : not current eval
		Integer caseKey = critSubcaseId.getCaseId().getNumber();
		SortedMap<Integer, CritCase> casesMap = this.currentEval.getCasesMap();
		// A missing case or subcase prints an error and skips only this row; later rows are still
		// processed.
		if (!casesMap.containsKey(caseKey)) {
			pw.println("ERROR: case [" + caseKey + "] does not exist for [" + critEvalId + "]");
			return;
		}
		CritCase critCase = casesMap.get(caseKey);
		Character subcaseKey = critSubcaseId.getLetter();
		Map<Character, CritSubcase> subcasesMap = critCase.getSubcasesMap();

		if (!subcasesMap.containsKey(subcaseKey)) {
			pw.println("ERROR: subcase [" + subcaseKey + "] does not exist for [" + critSubcaseId.getCaseId() + "]");
			return;
		}
		// Printed on every row whose case has more than one subcase.
		if (subcasesMap.size() > 1) {
			pw.println("-- WARNING: evaluation [" + critSubcaseId.getCaseId() + "] contains subcases");
		}
		CritSubcase critSubcase = critCase.getSubcasesMap().get(subcaseKey);
		Map<Isotope, CompositionIsotope> storedComposition = critSubcase.getCompositionIsotopesMap();
		// Z values of the stored isotopes. They tell an isotope of an element already in the
		// composition apart from one of an element not present at all.
		Set<Integer> storedIsotopeZs = new HashSet<>();
		for (Isotope storedIsotope : storedComposition.keySet()) {
			storedIsotopeZs.add(storedIsotope.getZ());
		}
		for (Map.Entry<Isotope, CompositionIsotope> parsedCompositionEntry : parsedComposition.entrySet()) {
			CompositionIsotope parsedCompositionIsotope = parsedCompositionEntry.getValue();
			Isotope isotope = parsedCompositionIsotope.getIsotope();
			CompositionIsotope storedCompositionIsotope = storedComposition.get(isotope);
			// Both values are overwritten, including with null when the row gave no value for one
			// of them; logChange then prints an erasing UPDATE. The stored percent is left
			// unchanged.
			if (storedCompositionIsotope != null) {
				// Check the fission, the capture value against stored
				// value. Put the new value.
				BigDecimal storedCaptures = storedCompositionIsotope.getCaptures();
				BigDecimal parsedCaptures = parsedCompositionIsotope.getCaptures();
				this.logChange(pw, critSubcaseId, isotope, "captures", storedCaptures, parsedCaptures);
				storedCompositionIsotope.setCaptures(parsedCaptures);
				BigDecimal storedFissions = storedCompositionIsotope.getFissions();
				BigDecimal parsedFissions = parsedCompositionIsotope.getFissions();
				this.logChange(pw, critSubcaseId, isotope, "fissions", storedFissions, parsedFissions);
				storedCompositionIsotope.setFissions(parsedFissions);
			} else {
				// OK if another isotope with same Z
				if (storedIsotopeZs.contains(isotope.getZ())) {
					pw.println("-- " + critSubcaseId + ": " + isotope.getId() + " missing but another isotope is present");
				} else {
					pw.println("-- " + critSubcaseId + ": inserting " + isotope.getId()
							+ ", not given in composition, with 0.0 as atomic density");
					// Values missing from the row are concatenated as the text null, which SQL
					// reads as NULL in the INSERT.
					parsedCompositionIsotope.setPercent(new BigDecimal("0.0"));
					pw.println("INSERT INTO ICBCOMPS (exp_key, isotope, percent, captures, fissions)"
							+ " VALUES ('" + critSubcaseId + "', '" + isotope.getId() + "', 0.0, "
							+ parsedCompositionIsotope.getCaptures() + ", " + parsedCompositionIsotope.getFissions() + ");");
				}
				// Added to the loaded evaluation's map, so a later row for the same subcase in the
				// same run finds it as stored.
				storedComposition.put(isotope, parsedCompositionIsotope);
			}
		}
	}

	/**
	 * Prints an SQL update if the given labelled stored value is changed or
	 * erased by the parsed one.
	 * 
	 * @param critSubcaseId
	 * @param isotope
	 * @param label
	 *            "fissions" or "captures"
	 * @param oldBd
	 *            stored value or {@code null}
	 * @param newBd
	 *            parsed value or {@code null}
	 */
	private void logChange(PrintWriter pw, CritSubcaseId critSubcaseId, Isotope isotope, String label, BigDecimal oldBd,
			BigDecimal newBd) {
		// A null stored value prints an UPDATE only when the parsed value is not null. Otherwise an
		// UPDATE is printed when the parsed value is null or differs by BigDecimal.equals, so 1.0
		// versus 1.00 counts as a change.
		if (oldBd != null) {
			// The WHERE clause also matches the old value, so the update applies only to a row
			// still holding it. Example: stored captures 0.5 and parsed 0.6 print "UPDATE ICBCOMPS
			// SET captures=0.6 WHERE exp_key=... AND captures=0.5;".
			if (newBd != null) {
				if (!oldBd.equals(newBd)) {
					pw.println("-- " + critSubcaseId + ": " + isotope.getId() + " "
							+ label + " replacing " + oldBd + "% with " + newBd + "%");
					pw.println("UPDATE ICBCOMPS SET " + label + "=" + newBd
							+ " WHERE exp_key='" + critSubcaseId
							+ "' AND isotope='" + isotope.getId() + "' AND " + label + "=" + oldBd + ";");
				}
			} else {
				pw.println("-- " + critSubcaseId + ": " + isotope.getId() + " " + label
						+ " erasing " + oldBd + "%");
				// The IS NOT NULL guard leaves rows that are already empty untouched.
				pw.println("UPDATE ICBCOMPS SET " + label + "=NULL WHERE exp_key='" + critSubcaseId + "' AND isotope='"
						+ isotope.getId() + "' AND " + label + " IS NOT NULL;");
			}
		} else if (newBd != null) {
			pw.println("-- " + critSubcaseId + ": " + isotope.getId() + " " + label
					+ " setting " + newBd + "%");
			// The IS NULL guard sets the value only on rows where it is still empty.
			pw.println("UPDATE ICBCOMPS SET " + label + "=" + newBd + " WHERE exp_key='" + critSubcaseId
					+ "' AND isotope='" + isotope.getId() + "' AND " + label + " IS NULL;");
		}
	}

}
