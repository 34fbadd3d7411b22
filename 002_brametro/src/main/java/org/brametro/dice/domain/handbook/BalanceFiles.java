/*
 * Maps between balance file locations and case identifiers. A subfolder name must be a
 * FissileMaterial constant, and a file name must match patFilename before CritCaseId.valueOf reads
 * it. getBalanceFile builds the folder and file name for a case and checks that the file exists.
 */
package org.brametro.dice.domain.handbook;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.tools.StringToolbox;

/**
 * Utility class for balance files naming decoding
 */
public class BalanceFiles {

	private static Pattern patFilename = Pattern.compile("[A-Z]+[0-9]{3}\\.[0-9]{3}");

	private BalanceFiles() {
	}

	/**
	 * Enum valueOf needs the exact constant name, case included; a null name throws
	 * NullPointerException, which is not caught here.
	 */
	public static CritEvalId.FissileMaterial decodeFolderName(String folderName) {
		try {
			return CritEvalId.FissileMaterial.valueOf(folderName);
		}
		catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Folder [" + folderName + "] is not a valid balance subfolder");
		}
	}

	public static CritCaseId decodeFilename(String filename) {
		Matcher matFilename = patFilename.matcher(filename);
		if (matFilename.matches()) {
			try {
				// An IllegalArgumentException from valueOf is rethrown with the same message as a
				// name that fails the pattern.
				return CritCaseId.valueOf(filename.replace('.', '-'), true);
			}
			catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("Filename [" + filename + "] is not a valid balance filename");
			}
		}
		else {
			throw new IllegalArgumentException("Filename [" + filename + "] is not a valid balance filename");
		}
	}

	/**
	 * The path is balanceFolder/<fissile material>/<short eval id>.<number>, with the number
	 * passed through rightJustisfy with width 3 and '0'; null is returned when no such file
	 * exists.
	 */
	public static File getBalanceFile(File balanceFolder, CritCaseId caseId) {
		File subfolder = new File(balanceFolder, caseId.getEvalId().getFissileMaterial().toString());
		StringBuilder sbFileName = new StringBuilder();
		sbFileName.append(caseId.getEvalId().toShortString());
		sbFileName.append(".");
		sbFileName.append(StringToolbox.rightJustisfy(String.valueOf(caseId.getNumber()), 3, '0'));
		File balance = new File(subfolder, sbFileName.toString());
		if (balance.exists()) {
			return balance;
		}
		else {
			return null;
		}
	}
}
