/*
 * Picks, for a case, the lowest file id of one calculation file type among the files of that case,
 * reading the case from its evaluation. Evaluations are cached by evaluation id. The whole cache
 * is dropped whenever the current connection is a different object from the one it was filled
 * from, so callers only call getCalcFileId and never clear anything themselves.
 */
package org.brametro.dice.app.gui.theme.crit.plots;

import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCase;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.handbook.domain.files.HandbookFile;

/**
 * Finds the calculation file of one type (spectra, sensitivity...) of a case, from the evaluation
 * the current connection's crit service loads. A plot shows one file per case: when a case has
 * several calculations with such a file, the first one (by code, then data library) is used.
 * Loaded evaluations are kept until the current connection changes.
 */
public class CaseCalcFiles {

	private final CalcFileType calcFileType;

	/** The connection the evaluations were loaded from. */
	private DiceConnection connection;
	private final Map<CritEvalId, CritEvaluation> evaluations = new HashMap<CritEvalId, CritEvaluation>();

	public CaseCalcFiles(CalcFileType calcFileType) {
		this.calcFileType = calcFileType;
	}

	/**
	 * @return the id of the file of the case, or null when the case has none
	 */
	public CritCalcFileId getCalcFileId(CritCaseId caseId) {
		DiceConnection current = DiceConnectionManager.INSTANCE.getCurrentConnection();
		// Compared by identity: any other connection object empties the cache, so no evaluation of
		// a former database is reused.
		if (current != connection) {
			evaluations.clear();
			connection = current;
		}
		CritEvalId evalId = caseId.getEvalId();
		// The test uses containsKey rather than a null check, so an evaluation the service returns
		// as null is also kept and not asked for again.
		if (!evaluations.containsKey(evalId)) {
			evaluations.put(evalId, connection.getCritService().loadEvaluation(evalId));
		}
		CritEvaluation evaluation = evaluations.get(evalId);
		CritCase critCase = evaluation == null ? null : evaluation.getCasesMap().get(caseId.getNumber());
		if (critCase == null) {
			return null;
		}
		// Keeps the lowest id by compareTo among the files of the wanted type and skips the other
		// types. With no such file the result stays null.
		CritCalcFileId result = null;
		for (HandbookFile<CritCalcFileId> file : critCase.getCalcFiles()) {
			CritCalcFileId fileId = file.getFileId();
			if (fileId.getFileType() == calcFileType && (result == null || fileId.compareTo(result) < 0)) {
				result = fileId;
			}
		}
		return result;
	}
}
