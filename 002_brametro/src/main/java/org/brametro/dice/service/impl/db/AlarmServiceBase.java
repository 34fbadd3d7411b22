/*
 * Runs read-only JDBC queries over alarm evaluations, their cases and their cross-references, in
 * one of two modes fixed at construction. In history mode every query joins dice_versions, keeps
 * only active rows and matches on the versioned eval_id. Otherwise the alarm tables are queried
 * directly by their eval_id columns. The listing methods share one positional row mapper, which
 * resolves facility ids through lookupsService, so that service must be injected before use.
 * getEvaluationXRefsInfo works out a cross-reference group by trying up to three queries in turn.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfoSortProperty;
import org.brametro.dice.domain.alarm.AlarmEvalXRefsGroup;
import org.brametro.dice.service.AlarmServiceRW;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.spring.tools.MultiPropertiesSortDefinition;
import org.brametro.spring.tools.MultiPropertiesSortHelper;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.support.MutableSortDefinition;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

public abstract class AlarmServiceBase extends ServiceBase implements AlarmServiceRW {

    /**
     * Used by the row mapper to turn facility ids into facility objects.
     */
    protected DICELookupsService lookupsService;

    /*
     * If 'history' is true, this search is done on active versions of the objects.
     */
    private final boolean history;

    /**
     * Concrete subclasses pick the mode, and it cannot change afterwards because the field is
     * final.
     */
    public AlarmServiceBase(boolean history) {
        this.history = history;
    }

    @Required
    public void setLookupsService(DICELookupsService lookupsService) {
        this.lookupsService = lookupsService;
    }

    @Transactional(readOnly = true)
    public int countEvaluations(AlarmEvalIdFilter filter) {
        String sql;

        if (history) {
            sql = "SELECT COUNT(1) FROM dice_versions v INNER JOIN icbevals_alarm e ON (e.id=v.id AND active=1) WHERE eval_id LIKE ?";
        }
        else{
            sql = "SELECT COUNT(1) FROM icbevals_alarm WHERE eval_id LIKE ?";
        }

        return jdbcTemplate.queryForObject(sql, Integer.class, filter.getFilterString());
    }
    @Transactional(readOnly = true)
    public List<AlarmEvalIdInfo> listEvaluations() {
        // Delegates with a default-constructed filter, so that filter's pattern decides which
        // evaluations are listed.
        return listEvaluations(new AlarmEvalIdFilter());
    }

    @Transactional(readOnly = true)
    public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter) {
        // The outer join matches an evaluation that sits on either side of a cross-reference row.
        // A main evaluation therefore reports itself as main_eval_id, and an evaluation outside
        // any group gets null. DISTINCT collapses the identical rows a main evaluation gets from
        // each of its cross-reference rows, for example three rows for three cross-references. The
        // column order must match the positional reads in the row mapper.
        StringBuilder sbSql = new StringBuilder();
        if (history) {
            sbSql.append("SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
            sbSql.append("FROM icbevals_alarm ev ");
            sbSql.append("  INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
            sbSql.append("  LEFT OUTER JOIN (icbxrefs_alarm xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
            sbSql.append("    ON v.id IN (xr.xref_id, xr.main_id) \n");
            sbSql.append("WHERE v.eval_id LIKE ?");
        } else {

            sbSql.append("SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
            sbSql.append("FROM icbevals_alarm ev \n");
            sbSql.append("  LEFT OUTER JOIN icbxrefs_alarm xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");
            sbSql.append("WHERE eval_id LIKE ?");
        }

        return jdbcTemplate.query(sbSql.toString(), getAlarmEvalIdInfoRowMapper(), filter.getFilterString());
    }

    @Transactional(readOnly = true)
    public List<AlarmEvalIdInfo> listEvaluations(
            AlarmEvalIdFilter filter,
            MultiPropertiesSortDefinition sort,
            int fromElement, int toElement) {
        // Turns each web sort property into a column alias of the inner select. Properties without
        // a listed column map to null.
        String sortClause = MultiPropertiesSortHelper.generateSQLSortClause(sort, AlarmEvalIdInfoSortProperty.alwaysPresent(), (MutableSortDefinition sd) -> {
            AlarmEvalIdInfoSortProperty prop = AlarmEvalIdInfoSortProperty.fromWeb(sd.getProperty());
            switch (prop) {
                case EVAL_ID:
                    return "eval_id";
                case MAIN_EVAL_ID:
                    return "main_eval_id";
                case ACCEPTABLE:
                    return "acceptable";
                case NUMBER_CASES:
                    return "number_cases";
                case DATE_APPROVED:
                    return "date_approved";
                case DATE_REVISED:
                    return "date_revised";
                default:
                    return null;
            }
        });
        // ROWNUM paging in three levels: the innermost select sorts, the middle one numbers rows
        // and keeps the first toElement, and the outer one keeps rows numbered above fromElement.
        // fromElement is exclusive and toElement inclusive. Example: fromElement 20 and toElement
        // 30 return rows 21 to 30, ten rows.
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT b.eval_id, b.main_eval_id, b.acceptable, b.number_cases, b.date_approved, b.date_revised, b.facility, b.title \n");
        sbSql.append("FROM (\n");
        sbSql.append("   SELECT a.eval_id, a.main_eval_id, a.acceptable, a.number_cases, a.date_approved, a.date_revised, a.facility, a.title, ROWNUM myrownum \n");
        sbSql.append("   FROM (\n");
        if (history) {
            sbSql.append("      SELECT DISTINCT v.eval_id eval_id, vm.eval_id main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
            sbSql.append("      FROM icbevals_alarm ev ");
            sbSql.append("        INNER JOIN dice_versions v ON (v.id=ev.id AND active=1) \n");
            sbSql.append("        LEFT OUTER JOIN (icbxrefs_alarm xr INNER JOIN dice_versions vm ON xr.main_id = vm.id) \n");
            sbSql.append("          ON v.id IN (xr.xref_id, xr.main_id) \n");
            sbSql.append("      WHERE v.eval_id LIKE ?");
        } else {
            sbSql.append("      SELECT DISTINCT ev.eval_id, xr.main_eval_id, ev.acceptable, ev.number_cases, ev.date_approved, ev.date_revised, ev.facility, ev.title \n");
            sbSql.append("      FROM icbevals_alarm ev \n");
            sbSql.append("        LEFT OUTER JOIN icbxrefs_alarm xr ON ev.eval_id IN (xr.xref_eval_id, xr.main_eval_id) \n");
            sbSql.append("      WHERE eval_id LIKE ?");
        }
        // The ORDER BY has to sit inside the innermost select, before ROWNUM is assigned one level
        // up. Otherwise pages would be cut from unsorted rows.
        sbSql.append("      ORDER BY ").append(sortClause).append(" \n");
        sbSql.append("  ) a \n");
        sbSql.append("  WHERE ROWNUM <= ? \n");
        sbSql.append(") b \n");
        sbSql.append("WHERE b.myrownum > ?");
        // Bind values follow placeholder order: LIKE pattern, then upper bound, then lower bound.
        return jdbcTemplate.query(sbSql.toString(), getAlarmEvalIdInfoRowMapper(), filter.getFilterString(), toElement, fromElement);
    }

    /**
     * Columns are read by position, so every select feeding this mapper must list eval_id,
     * main_eval_id, acceptable, number_cases, date_approved, date_revised, facility and title in
     * that order. A null main_eval_id is kept as null instead of being parsed.
     */
    private RowMapper<AlarmEvalIdInfo> getAlarmEvalIdInfoRowMapper() {
        return new RowMapper<AlarmEvalIdInfo>() {
            @Override
            public AlarmEvalIdInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                int i = 1;
                String evalIdStr = rs.getString(i++);
                AlarmEvalIdInfo result = new AlarmEvalIdInfo(AlarmEvalId.valueOf(evalIdStr));
                String xrefMainEvalId = rs.getString(i++);
                result.setMainEvalId(xrefMainEvalId == null ? null : AlarmEvalId.valueOf(xrefMainEvalId));
                // The primitive getters read SQL NULL as false and 0.
                result.setAcceptable(rs.getBoolean(i++));
                result.setNbCases(rs.getInt(i++));
                result.setDateApproved(rs.getDate(i++));
                result.setDateRevised(rs.getDate(i++));
                Integer facilityId = getInteger(rs, i++);
                // Every row with a facility id makes its own lookupsService call.
                result.setFacility(facilityId != null ? lookupsService.getFacility(facilityId) : null);
                result.setTitle(rs.getString(i++));
                return result;
            }
        };
    }

    @Transactional(readOnly = true)
    public AlarmEvalXRefsGroup getEvaluationXRefsInfo(AlarmEvalId evalId) {
        StringBuilder sql1 = new StringBuilder();
        if (history) {
            sql1.append("SELECT case_id, vx.eval_id FROM icbxrefs_alarm x ");
            sql1.append("  INNER JOIN dice_versions vx ON (x.xref_id=vx.id AND vx.active=1) ");
            sql1.append("  INNER JOIN dice_versions vm ON (x.main_id=vm.id AND vm.active=1) ");
            sql1.append("WHERE vm.eval_id=?");
        } else {
            sql1.append("SELECT case_id, xref_eval_id FROM icbxrefs_alarm WHERE main_eval_id=?");
        }
        // Maps each case id to the evaluation it belongs to. If a case id appears twice, the last
        // row's evaluation wins.
        final Map<Integer, AlarmEvalId> xrefsCasesMap = new HashMap<>();
        jdbcTemplate.query(sql1.toString(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                int i = 1;
                int caseId = rs.getInt(i++);
                AlarmEvalId xrefEvalId = AlarmEvalId.valueOf(rs.getString(i++));
                xrefsCasesMap.put(caseId, xrefEvalId);
            }
        }, evalId.toString());
        if (!xrefsCasesMap.isEmpty()) return new AlarmEvalXRefsGroup(evalId, xrefsCasesMap); // this evaluation is the main one of a cross-reference group
        StringBuilder sql2 = new StringBuilder();
        if (history) {
            sql2.append("SELECT DISTINCT vm.eval_id FROM icbxrefs_alarm xrefs ");
            sql2.append("  INNER JOIN dice_versions vx ON (xrefs.xref_id=vx.id AND vx.active=1) ");
            sql2.append("  INNER JOIN dice_versions vm ON (xrefs.main_id=vm.id AND vm.active=1) ");
            sql2.append("WHERE vx.eval_id=?");
        } else {
            sql2.append("SELECT DISTINCT main_eval_id FROM icbxrefs_alarm WHERE xref_eval_id=?");
        }
        // Step two: evalId may be on the cross-referenced side. DISTINCT makes several rows that
        // point at the same main evaluation count once.
        final List<AlarmEvalId> mainEvalIdList = new ArrayList<>();
        jdbcTemplate.query(sql2.toString(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                AlarmEvalId mainEvalId = AlarmEvalId.valueOf(rs.getString(1));
                mainEvalIdList.add(mainEvalId);
            }
        }, evalId.toString());
        // More than one main evaluation would put evalId in two groups, so the call fails instead
        // of picking one.
        if (mainEvalIdList.size() > 1) throw new IllegalStateException("Expecting 0 or 1 main_eval_id, got " + mainEvalIdList.size());
        // The recursive call finds that main evaluation's cross-reference rows in step one, since
        // they pass the same filters here. It returns the whole group keyed by the main id, not by
        // evalId.
        if (mainEvalIdList.size() == 1) return getEvaluationXRefsInfo(mainEvalIdList.get(0)); // recursing
        // Step three: evalId is in no group, so each of its cases maps to evalId itself. An
        // evaluation with no cases yields an empty map.
        StringBuilder sql3 = new StringBuilder();
        if (history) {
            sql3.append("SELECT c.case_id ");
            sql3.append("FROM icbcases_alarm c INNER JOIN dice_versions v ON (v.id=c.id AND v.active=1) ");
            sql3.append("WHERE v.eval_id=?");
        } else {
            sql3.append("SELECT case_id FROM icbcases_alarm WHERE eval_id=?");
        }
        List<Integer> casesNumIds = jdbcTemplate.queryForList(sql3.toString(), Integer.class, evalId.toString());
        Map<Integer, AlarmEvalId> simpleCasesMap = new HashMap<>();
        for (Integer caseNumId : casesNumIds) {
            simpleCasesMap.put(caseNumId, evalId);
        }
        return new AlarmEvalXRefsGroup(evalId, simpleCasesMap);
    }

}
