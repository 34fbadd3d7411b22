/*
 * Scores criticality cases by how closely their three-group (thermal, intermediate, fast)
 * sensitivities for one reaction and isotope match a requested sensitivity, using the inherited
 * cosineSimilarity over the three values. The criteria entry point runs the bulk query and passes
 * the keyed map to the inherited filteringImpl. The bulk query streams icbsens_g3 rows and scores
 * each one, and can outer-join icbcases so that cases without data appear with null scores. A
 * details method re-reads one case's values and shows how much each group adds to the score, and a
 * coverage method counts cases with data against all cases. The lookups service must be set before
 * any query runs, because row mapping resolves code names, libraries, isotopes and reactions
 * through it.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.sensitiv.ThreeGroupsSensitivity;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.domain.similar.CritSimilarityValueKey;
import org.brametro.dice.service.CritSimilaritySensitivity3GroupsService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityDetailsType;
import org.brametro.handbook.service.impl.db.SimilarityServiceBase;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

public class CritSimilaritySensitivity3GroupsServiceImpl
    extends SimilarityServiceBase<CritCaseId>
    implements CritSimilaritySensitivity3GroupsService
{

  /** code name/data library/isotope/reaction DB lookups service */
  protected DICELookupsService lookupsService;

  /**
   * @param lookupsService the lookupsService to set; required property
   */
  @Required
  public void setLookupsService(DICELookupsService lookupsService)
  {
    this.lookupsService = lookupsService;
  }

  @Override
  public Map<CritCaseId, Float> computeSimilarities(SimilarityCriteria similarityCriteria)
  {
    // The criteria parameter must be a ThreeGroupsSensitivity; any other type fails here with a
    // ClassCastException.
    ThreeGroupsSensitivity param = (ThreeGroupsSensitivity) similarityCriteria.getParameter();
    // Passing false leaves out cases without data, so every value handed to filtering is non-null.
    Map<CritSimilarityValueKey, Float> similarities = computeSimilarities(param, false);
    return filteringImpl(similarities, similarityCriteria);
  }

  @Override
  public Map<CritSimilarityValueKey, Float> computeSimilarities(final ThreeGroupsSensitivity param,
      boolean includeNoData)
  {
    final Map<CritSimilarityValueKey, Float> result = new HashMap<CritSimilarityValueKey, Float>();
    String sql;
    // The outer join keeps every case from icbcases. The reaction and isotope filter sits in the
    // join condition, so unmatched cases still get one row, whose joined columns are all null.
    if (includeNoData)
      sql =
          "SELECT c.eval_id, c.case_id, codename, library, isotope, reaction, ther, inter, fast FROM icbsens_g3 t"
              + " RIGHT OUTER JOIN icbcases c ON c.eval_id=t.eval_id AND c.case_id=t.case_id"
              + " AND t.reaction=? AND t.isotope=?";
    else
      sql =
          "SELECT eval_id, case_id, codename, library, isotope, reaction, ther, inter, fast FROM icbsens_g3"
              + " WHERE reaction=? AND isotope=?";
    // The bound values go reaction first, then isotope, which matches the placeholder order in
    // both SQL variants.
    jdbcTemplate.query(sql, new Object[] { param.getReaction().getId(), param.getIsotope().getId() },
        new RowCallbackHandler()
        {

          @Override
          public void processRow(ResultSet rs) throws SQLException
          {
            // The index moves forward after each read, so the order of the reads must follow the
            // column order of the SELECT.
            int columnIndex = 1;
            CritEvalId evalId = CritEvalId.valueOf(rs.getString(columnIndex++));
            CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(columnIndex++));
            int codeKey = rs.getInt(columnIndex++);
            // Only the codename column is checked for null. In the outer join a case without a
            // matching row reads back as 0 here, and wasNull is what tells that case apart.
            if (!rs.wasNull())
            {
              CodeName codeName = lookupsService.getCodeName(codeKey);
              DataLibrary dataLibrary = lookupsService.getDataLibrary(rs.getInt(columnIndex++));
              Isotope isotope = lookupsService.getIsotope(rs.getString(columnIndex++));
              SensReaction reaction = lookupsService.getSensReaction(rs.getInt(columnIndex++));
              double sensTherm = rs.getDouble(columnIndex++);
              double sensInter = rs.getDouble(columnIndex++);
              double sensFast = rs.getDouble(columnIndex++);
              ThreeGroupsSensitivity sens3Groups =
                  new ThreeGroupsSensitivity(reaction, isotope, sensTherm, sensInter, sensFast);
              CalculationId calcId = new CalculationId(codeName, dataLibrary);
              CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, calcId,
                  CritSimilarityAxis.SENSITIVITY_3_GROUPS);
              // Both sensitivities are scored as vectors in fast, intermediate, thermal order.
              float s = computeSimilarity(param, sens3Groups);
              // A later row whose key is equal to an earlier one replaces the earlier value in the
              // HashMap.
              result.put(vk, s);
            }
            else
            {
              // CritCaseId id exists in the table icbcases, but there is no data in the icbsens_g3 table
              // for this case id
              CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, null,
                  CritSimilarityAxis.SENSITIVITY_3_GROUPS);
              // The null calculation id and the null value mark a case that has no sensitivity
              // data; callers must allow for null values when includeNoData is true.
              result.put(vk, null);
            }
          }
        });
    return result;
  }

  @Override
  public SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(
      final ThreeGroupsSensitivity param, final CritCaseId caseId, final CalculationId calcId)
  {
    // The six placeholders are bound in the order of the argument array below: evaluation, case
    // number, code name, library, reaction, isotope.
    String sql =
        "SELECT ther, inter, fast FROM icbsens_g3"
            + " WHERE eval_id=? AND case_id=? AND codename=? AND library=? AND reaction=? AND isotope=?";
    // queryForObject expects exactly one row; Spring throws an
    // IncorrectResultSizeDataAccessException when zero rows or several rows match.
    return jdbcTemplate
        .queryForObject(sql, new RowMapper<SimilarityDetails<CritCaseId, CritSimilarityAxis>>()
        {

          @Override
          public SimilarityDetails<CritCaseId, CritSimilarityAxis> mapRow(ResultSet rs, int rowNum)
              throws SQLException
          {
            int columnIndex = 1;
            double sensTherm = rs.getDouble(columnIndex++);
            double sensInter = rs.getDouble(columnIndex++);
            double sensFast = rs.getDouble(columnIndex++);
            // Reaction and isotope are copied from the query parameter, because the WHERE clause
            // already fixes them to those values.
            ThreeGroupsSensitivity other =
                new ThreeGroupsSensitivity(param.getReaction(), param.getIsotope(), sensTherm,
                    sensInter, sensFast);
            CritSimilarityValueKey vk = new CritSimilarityValueKey(caseId, calcId,
                CritSimilarityAxis.SENSITIVITY_3_GROUPS);
            return computeSimilarityDetails(vk, param, other);
          }
        }, new Object[] { caseId.getEvalId().toString(), caseId.getNumber(),
            calcId.getCodeName().getSQLId(), calcId.getDataLibrary().getSQLId(),
            param.getReaction().getId(), param.getIsotope().getId() });
  }

  /**
   * Both vectors must list their components in the same order, here fast, intermediate, thermal.
   */
  private float computeSimilarity(ThreeGroupsSensitivity param, ThreeGroupsSensitivity other)
  {
    double pf = param.getSensivityFast(), of = other.getSensivityFast();
    double pi = param.getSensivityInter(), oi = other.getSensivityInter();
    double pt = param.getSensivityThermal(), ot = other.getSensivityThermal();
    return (float) cosineSimilarity(new double[] { pf, pi, pt }, new double[] { of, oi, ot });
  }

  private SimilarityDetails<CritCaseId, CritSimilarityAxis> computeSimilarityDetails(
      CritSimilarityValueKey vk, ThreeGroupsSensitivity param, ThreeGroupsSensitivity other)
  {
    double pf = param.getSensivityFast(), of = other.getSensivityFast();
    double pi = param.getSensivityInter(), oi = other.getSensivityInter();
    double pt = param.getSensivityThermal(), ot = other.getSensivityThermal();

    // Row headers follow the same fast, intermediate, thermal order as the rows of values.
    String[] rowHeaders = { "Fast", "Inter", "Therm" };
    String[] colHeaders = { "Sens. " + param.getReaction(), "Similarity" };
    SimilarityDetailsType[] colTypes = { SimilarityDetailsType.NUMERICAL,
        SimilarityDetailsType.SIMILARITY_LIN };

    double s = cosineSimilarity(new double[] { pf, pi, pt }, new double[] { of, oi, ot });
    // Each row holds the case's value for one group and the loss in similarity when that group is
    // zeroed in the query vector. For example, with s = 0.9 and a score of 0.6 after zeroing fast,
    // the Fast row shows 0.3.
    Object[][] values = new Object[][] {
        { of, s - cosineSimilarity(new double[] { 0, pi, pt }, new double[] { of, oi, ot }) },
        { oi, s - cosineSimilarity(new double[] { pf, 0, pt }, new double[] { of, oi, ot }) },
        { ot, s - cosineSimilarity(new double[] { pf, pi, 0 }, new double[] { of, oi, ot }) } };
    // The empty array is passed as the last constructor argument, so these details carry no extra
    // strings.
    return new SimilarityDetails<CritCaseId, CritSimilarityAxis>(vk, rowHeaders, colHeaders,
        colTypes, values, new String[0]);
  }

  @Override
  public Coverage computeCoverage()
  {
    // Cases are counted as distinct (eval_id, case_id) pairs, so a case listed several times in
    // icbcases counts once.
    int total =
        jdbcTemplate.queryForObject(
            "SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbcases)", Integer.class);
    // This counts cases with any three-group sensitivity row, whatever the reaction or isotope.
    int withData =
        jdbcTemplate.queryForObject(
            "SELECT COUNT(1) FROM (SELECT DISTINCT eval_id, case_id FROM icbsens_g3)",
            Integer.class);
    return new Coverage(total, withData);
  }

}
