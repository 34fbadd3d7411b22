/*
 * Locates the three-dimensional sensitivity data file for a criticality case in a fixed folder and
 * parses it with Tsunami3DFileParser. The name is built from the evaluation's fissile material,
 * physical form, spectrum and numeric id and from the case number, joined by '-'. An optional 'S'
 * comes before '.sdf'. Both exists and parse prefer the file without 'S' and fall back to the one
 * with it.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami3d;

import java.io.File;
import java.io.IOException;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataFileProvider;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.tools.StringToolbox;

public class Tsunami3DFiles implements DataFileProvider {

	private File   tsunami3DFolder;

	public Tsunami3DFiles(File tsunami3DFolder) {
		this.tsunami3DFolder = tsunami3DFolder;
	}

	/**
	 * Both calls share one stem, so a case has at most these two candidate files.
	 */
	private File getFile(CritCaseId critCaseId, boolean simplifiedModel) {
		CritEvalId critEvalId = critCaseId.getEvalId();
		StringBuilder sbFilePath = new StringBuilder();
		sbFilePath.append(critEvalId.getFissileMaterial());
		sbFilePath.append('-');
		sbFilePath.append(critEvalId.getPhysicalForm());
		sbFilePath.append('-');
		sbFilePath.append(critEvalId.getSpectrum());
		sbFilePath.append('-');
		sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critEvalId.getNumericId()), 3, '0'));
		sbFilePath.append('-');
		sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critCaseId.getNumber()), 3, '0'));
		if (simplifiedModel) {
			sbFilePath.append("S");
		}
		sbFilePath.append(".sdf");
		return new File(tsunami3DFolder, sbFilePath.toString());
	}

	@Override
	public boolean exists(CritCaseId critCaseId) {
		File f = getFile(critCaseId, false);
		if (f.exists() && f.canRead()) {
			return true;
		}
		f = getFile(critCaseId, true);
		return f.exists() && f.canRead();
	}

	public Tsunami3DFile parse(CritCaseId critCaseId) throws IOException, SensitivityFormatException {
		File f = getFile(critCaseId, false);
		if (f.exists() && f.canRead()) {
			return Tsunami3DFileParser.parse(f);
		}
		// Parsed without checking; if neither file exists, the parser's FileInputStream throws
		// FileNotFoundException.
		f = getFile(critCaseId, true);
		return Tsunami3DFileParser.parse(f);
	}

}
