/*
 * Forwards the sensitivity matrix service to the remote servlet. Each method hands call() a
 * signature string and its arguments and casts the reply to the declared type. Level-1 methods
 * work on evaluation ids and level-2 methods on case ids. Each level has one method that returns a
 * whole matrix and one that returns the correlations of a single id.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCaseCorrelation;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.Matrix;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.brametro.dice.domain.matrix.MatrixFilterLvl2;
import org.brametro.dice.domain.matrix.MatrixOrder;
import org.brametro.dice.service.MatrixSensService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;

public class MatrixSensServiceHttp extends RemoteHttpClient implements MatrixSensService {

	public MatrixSensServiceHttp(URL servletRootUrl, String servletContextPath)
			throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	@Override
	public Matrix<CritEvalId, Float> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order) {
		// The cast to the generic Matrix type is unchecked, so a reply with other key or value
		// types only fails, with ClassCastException, when its elements are read.
		return (Matrix<CritEvalId, Float>) call(
				"MatrixSensService.getMatrixLvl1(MatrixFilterLvl1,MatrixOrder)", filter, order);
	}

	@Override
	public Set<CritEvalCorrelation> getCorrelationsLvl1(CritEvalId evalId) {
		return (Set<CritEvalCorrelation>) call(
				"MatrixSensService.getCorrelationsLvl1(CritEvalId)", evalId);
	}

	@Override
	public Matrix<CritCaseId, Float> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order) {
		return (Matrix<CritCaseId, Float>) call(
				"MatrixSensService.getMatrixLvl2(MatrixFilterLvl2,MatrixOrder)", filter, order);
	}

	/**
	 * The whole set is cast at once, and no element is checked here.
	 */
	@Override
	public Set<CritCaseCorrelation<?>> getCorrelationsLvl2(CritCaseId caseId) {
		return (Set<CritCaseCorrelation<?>>) call(
				"MatrixSensService.getCorrelationsLvl2(CritCaseId)", caseId);
	}
}
