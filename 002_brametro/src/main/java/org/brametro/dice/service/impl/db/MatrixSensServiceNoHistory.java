package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Implementation of MatrixSensService for history-less databases
 */
public class MatrixSensServiceNoHistory extends MatrixSensServiceBase{
    
    @Override
    protected Set<CritEvalId> getMatchingEvalIdsLvl1(MatrixFilterLvl1 filter) {
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT eval_id FROM icbevals evl \n");
	if(!filter.getCountryLabFacilities().isEmpty()) {
	    sql.append("  INNER JOIN icbdicedges edges ON edges.to_id = evl.facility \n");
	}
	// The always-true condition lets each appended clause begin with AND.
	sql.append("WHERE 1=1 \n");
	sql.append(filterEvalIdWhereClause(filter));
	sql.append(filterFacilityWhereClause(filter));
	
	// One argument only when the LIKE placeholder was emitted.
	Object[] args = filter.getEvalIdFilter().isEmpty()
		? new Object[0]
		: new Object[] { String.valueOf(filter.getEvalIdFilter().getFilterString()) };
	
	// A set, so an evaluation returned through several facility edges appears once.
	final Set<CritEvalId> result = new HashSet<>();
	jdbcTemplate.query(sql.toString(), args, new RowCallbackHandler() {
	    
	    @Override
	    public void processRow(ResultSet rs) throws SQLException {
		result.add(CritEvalId.valueOf(rs.getString(1)));
	    }
	});
	
	return result;
    }


}
