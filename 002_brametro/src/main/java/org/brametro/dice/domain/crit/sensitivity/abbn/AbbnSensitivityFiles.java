/*
 * Maps a criticality case to its ABBN sensitivity file under a root folder given at construction,
 * and hands that file to the parser. The private path builder turns the case's evaluation id and
 * case number into a relative path. Both exists and parse go through it, so a caller can check
 * that a file is there before parsing it.
 */
package org.brametro.dice.domain.crit.sensitivity.abbn;

import java.io.File;
import java.io.IOException;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.DataFileProvider;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.tools.StringToolbox;

/**
 * <pre>
 * <div>There is one folder by fissile material, e.g. "HEU".
 * Inside it, the file of a case is named after the evaluation and the case:
 * fissile material letter, physical form code, spectrum letter,
 * three digit evaluation number, ".", three digit case number,
 * e.g. HMF001.001
 * </div>
 * </pre>
 * @see CritEvalId
 */
public class AbbnSensitivityFiles implements DataFileProvider{

	private File sensitivityFolder;
	
	public AbbnSensitivityFiles(File sensitivityFolder){
		this.sensitivityFolder = sensitivityFolder;
	}
	
	/**
	 * Builds <root>/<material>/<code><eval>.<case>, as in the class doc's HMF001.001. The
	 * sub-folder is the material's string form, followed by one letter for the material, one or
	 * two for the physical form and one for the spectrum. A value with no letter here throws
	 * RuntimeException instead of producing a file name.
	 */
	private File getFile(CritCaseId critCaseId){
		CritEvalId critEvalId = critCaseId.getEvalId();
		StringBuilder sbFilePath = new StringBuilder();
		
		sbFilePath.append(critCaseId.getEvalId().getFissileMaterial());
		sbFilePath.append(File.separator);
		
		// fissile material 
		switch(critEvalId.getFissileMaterial()){
			case PU: sbFilePath.append('P'); break;
			case HEU: sbFilePath.append('H'); break;
			case IEU: sbFilePath.append('I'); break;
			case LEU: sbFilePath.append('L'); break;
			case U233: sbFilePath.append('U'); break;
			case MIX: sbFilePath.append('M'); break;
			case SPEC: sbFilePath.append('S'); break;
			default: throw new RuntimeException("Unexpected Fissile Material ["+critEvalId.getFissileMaterial()+"]");
		}
		
		switch(critEvalId.getPhysicalForm()){
			case MET: sbFilePath.append('M'); break;
			case COMP: sbFilePath.append('C'); break;
			case SOL: sbFilePath.append('S'); break;
			// Miscellaneous form is the one two-letter code, so its file names are one character
			// longer than the others.
			case MISC: sbFilePath.append("MC"); break;
			default: throw new RuntimeException("Unexpected Physical Form ["+critEvalId.getPhysicalForm()+"]");
		}
		
		switch(critEvalId.getSpectrum()){
			case FAST: sbFilePath.append('F'); break;
			case INTER: sbFilePath.append('I'); break;
			case THERM: sbFilePath.append('T'); break;
			case MIXED: sbFilePath.append('M'); break;
			default: throw new RuntimeException("Unexpected Spectrum ["+critEvalId.getSpectrum()+"]");
		}		

		// Evaluation and case numbers are padded with '0' to the three-character width of the
		// class doc's form, so evaluation 1, case 1 gives 001.001.
		sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critEvalId.getNumericId()), 3, '0'));

		sbFilePath.append(".");
		sbFilePath.append(StringToolbox.rightJustisfy(String.valueOf(critCaseId.getNumber()), 3, '0'));
		
		return new File(sensitivityFolder, sbFilePath.toString());
	}

	public boolean exists(CritCaseId critCaseId){
		File sensitivityFile = getFile(critCaseId);
		// A file that is present but unreadable counts as absent.
		return sensitivityFile.exists() && sensitivityFile.canRead();
	}
	
	/**
	 * Does not check exists first, so a caller that wants to skip missing cases quietly should
	 * call exists beforehand.
	 */
	public AbbnSensitivityFile parse(CritCaseId critCaseId) throws IOException,SensitivityFormatException{
		File sensitivityFile = getFile(critCaseId);
		return AbbnSensitivityFileParser.parse(sensitivityFile);
	}
	

}
