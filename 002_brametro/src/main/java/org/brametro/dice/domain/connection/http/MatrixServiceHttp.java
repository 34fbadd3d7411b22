/*
 * Proxies the matrix service over HTTP: each method sends its signature and a single filter or
 * evaluation id through call and casts the reply to the declared type.
 */
package org.brametro.dice.domain.connection.http;

import java.net.URL;
import java.util.Set;

import org.brametro.dice.domain.crit.CritEvalCorrelation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixFilter;
import org.brametro.dice.domain.matrix.MatrixLvl1;
import org.brametro.dice.domain.matrix.MatrixLvl2;
import org.brametro.dice.service.MatrixService;
import org.brametro.handbook.domain.connection.DBConnectionException;

public class MatrixServiceHttp extends RemoteHttpClient implements MatrixService{

    public MatrixServiceHttp( URL servletRootUrl ) throws DBConnectionException {
        super( servletRootUrl );
    }

    @Override
    public MatrixLvl1 getMatrixLvl1( MatrixFilter filter ) {
        return (MatrixLvl1)call("MatrixService.getMatrixLvl1(MatrixFilter)", filter);
    }

    @Override
    public MatrixLvl2 getMatrixLvl2( MatrixFilter filter ) {
        return (MatrixLvl2)call("MatrixService.getMatrixLvl2(MatrixFilter)", filter);
    }

    @Override
    public Set<CritEvalCorrelation> getEvaluationCorrelations(CritEvalId evalId) {
        // The raw Set cast lets the reply stand as Set<CritEvalCorrelation> without any check of
        // element types; a wrong element fails only when it is read.
        return (Set) call( "MatrixService.getEvaluationCorrelations(CritEvalId)"
                , evalId );
    }

}
