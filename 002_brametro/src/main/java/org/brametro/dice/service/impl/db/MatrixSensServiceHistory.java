package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.matrix.MatrixFilterLvl1;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Implementation of MatrixSensService for history-enabled databases
 */
public class MatrixSensServiceHistory extends MatrixSensServiceBase{
    
    @Override
    protected Set<CritEvalId> getMatchingEvalIdsLvl1(MatrixFilterLvl1 filter) {
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT eval_id FROM dice_versions v \n");
	sql.append("  INNER JOIN icbevals evl ON v.id = evl.id \n");
	// Added under the same test that makes filterFacilityWhereClause refer to edges.from_id.
	if(!filter.getCountryLabFacilities().isEmpty()) {
	    sql.append("  INNER JOIN icbdicedges edges ON edges.to_id = evl.facility \n");
	}
	sql.append("WHERE \n");
	sql.append("  v.active = 1 \n");
	sql.append(filterEvalIdWhereClause(filter));
	sql.append(filterFacilityWhereClause(filter));
	
	// Holds one argument exactly when filterEvalIdWhereClause emitted its placeholder.
	Object[] args = filter.getEvalIdFilter().isEmpty()
		? new Object[0]
		: new Object[] { String.valueOf(filter.getEvalIdFilter().getFilterString()) };
	
	// A HashSet drops duplicate ids, e.g. one evaluation reached through several facility edges.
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
