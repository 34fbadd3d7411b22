/*
 * Groups the ABBN, TSUNAMI-1D and TSUNAMI-3D file sets, each rooted in its own folder, and answers
 * per case whether any of them has data and in which formats.
 */
package org.brametro.dice.domain.crit.sensitivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.DataFileProvider;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFiles;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFiles;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFiles;

public class SensitivityFiles implements DataFileProvider {

	private AbbnSensitivityFiles	abbnSensitivityFiles;
	private Tsunami1DFiles tsunami1DFiles;
	private Tsunami3DFiles tsunami3DFiles;


	/**
	 * Each helper is created once here and never reassigned, which is why the getters below never
	 * return null.
	 */
	public SensitivityFiles(File abbnSensitivityFolder, File tsunami1DFolder, File tsunami3DFolder) {
		this.abbnSensitivityFiles = new AbbnSensitivityFiles(abbnSensitivityFolder);
		this.tsunami1DFiles = new Tsunami1DFiles(tsunami1DFolder);
		this.tsunami3DFiles = new Tsunami3DFiles(tsunami3DFolder);
	}

	/**
	 * Short-circuits, so the TSUNAMI sets are only checked when no ABBN file is found.
	 */
	public boolean exists(CritCaseId critCaseId) {
		return abbnSensitivityFiles.exists(critCaseId)
				|| tsunami1DFiles.exists(critCaseId)
				|| tsunami3DFiles.exists(critCaseId);
	}
	
	/**
	 * @param critCaseId
	 * @return the formats for which a sensitivity file exists for this case
	 */
	public List<EFormat> getFormats(CritCaseId critCaseId) {
		// Formats are added in the fixed order ABBN, TSUNAMI1D, TSUNAMI3D, and SG33 is never
		// added; an empty list matches exists returning false.
		List<EFormat> result = new ArrayList<EFormat>();
		if (abbnSensitivityFiles.exists(critCaseId)) {
			result.add(EFormat.ABBN);
		}
		if (tsunami1DFiles.exists(critCaseId)) {
			result.add(EFormat.TSUNAMI1D);
		}
		if (tsunami3DFiles.exists(critCaseId)) {
			result.add(EFormat.TSUNAMI3D);
		}
		return result;
	}
	
	/**
	 * Never null
	 */
	public AbbnSensitivityFiles getAbbnSensitivityFiles() {
		return abbnSensitivityFiles;
	}
	
	/**
	 * Never null
	 */
	public Tsunami1DFiles geTsunami1DFiles() {
		return tsunami1DFiles;
	}

	/**
	 * Never null
	 */
	public Tsunami3DFiles geTsunami3DFiles() {
		return tsunami3DFiles;
	}
}
