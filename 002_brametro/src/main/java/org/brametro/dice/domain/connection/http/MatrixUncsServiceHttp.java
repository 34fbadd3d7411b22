/*
 * Forwards the uncertainty matrix service to the remote servlet in the same way as the sensitivity
 * client. It has the same four method shapes, with signature strings prefixed MatrixUncsService.
 * The difference is in the cell types: level-1 cells are MatrixUncsLvl1Cell objects and level-2
 * cells are BigDecimal, where the sensitivity service uses Float at both levels.
 */
package org.brametro.dice.domain.connection.http;

import java.math.BigDecimal;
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
import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;
import org.brametro.dice.service.MatrixUncsService;
import org.brametro.handbook.domain.connection.DBConnectionException;
import org.brametro.dice.domain.connection.http.RemoteHttpClient;

public class MatrixUncsServiceHttp extends RemoteHttpClient implements MatrixUncsService {

	public MatrixUncsServiceHttp(URL servletRootUrl, String servletContextPath)
			throws DBConnectionException {
		super(servletRootUrl, servletContextPath);
	}

	/**
	 * Only the signature prefix tells this request apart from the sensitivity level-1 matrix,
	 * since both take the same filter and order types.
	 */
	@Override
	public Matrix<CritEvalId, MatrixUncsLvl1Cell> getMatrixLvl1(MatrixFilterLvl1 filter, MatrixOrder order) {
		return (Matrix<CritEvalId, MatrixUncsLvl1Cell>) call(
				"MatrixUncsService.getMatrixLvl1(MatrixFilterLvl1,MatrixOrder)", filter, order);
	}

	@Override
	public Set<CritEvalCorrelation> getCorrelationsLvl1(CritEvalId evalId) {
		return (Set<CritEvalCorrelation>) call(
				"MatrixUncsService.getCorrelationsLvl1(CritEvalId)", evalId);
	}

	/**
	 * The cast checks only that a Matrix came back; its BigDecimal cells stay unchecked until they
	 * are read.
	 */
	@Override
	public Matrix<CritCaseId, BigDecimal> getMatrixLvl2(MatrixFilterLvl2 filter, MatrixOrder order) {
		return (Matrix<CritCaseId, BigDecimal>) call(
				"MatrixUncsService.getMatrixLvl2(MatrixFilterLvl2,MatrixOrder)", filter, order);
	}

	@Override
	public Set<CritCaseCorrelation<?>> getCorrelationsLvl2(CritCaseId caseId) {
		return (Set<CritCaseCorrelation<?>>) call(
				"MatrixUncsService.getCorrelationsLvl2(CritCaseId)", caseId);
	}
}
