/*
 * Configures the generic plot panel for Keff C/E trend plots: it supplies the titles and y-axis
 * label, fetches the plot service from the current connection, builds the search filter tree and
 * the criteria that select the data behind one plotted point. The tree offers three list filters
 * over parts of the evaluation id and two tree filters over code names and data libraries fed from
 * the service lookups. The keys "code" and "library" are used both in the filter tree and in the
 * per-point criteria.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.DICEVersions;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceSettings;
import org.brametro.dice.app.gui.similar.CritSimilarPanel;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.service.CritPlotKEFFLookups;
import org.brametro.dice.service.CritPlotKEFFService;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.plots.HandbookPlotPanel;
import org.brametro.handbook.app.gui.plots.HandbookPlotSortByValueDialog;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeNodeListCriteria;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeNodeTreeCriteria;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.dice.domain.search.ContainsColumnAccessor;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.handbook.domain.search.ValueCriteria;

public class CritPlotKEFFPanel extends
    HandbookPlotPanel<CritCaseId, DiceConnection, CritPlotKEFFService> {

  public CritPlotKEFFPanel(StatusBarInterface statusBarInterface) {
    // Hands the shared connection manager, the crit column labels and the similar-cases panel
    // class to the generic plot panel.
    super("CritPlotKEFFPanel", statusBarInterface, DICEVersions.getInstance(), DiceSettings.getInstance(),
        Dice.dbConnectionManager, true, CritColumnsLabels.getInstance(), CritSimilarPanel.class);
  }


  @Override
  public String getHandbookTabTitle() {
    return "Keff trends plots";
  }


  @Override
  protected String getPlotPanelLabel() {
    return "Keff trends plots";
  }


  @Override
  protected String getPlotYAxisLabel() {
    return "Keff C/E";
  }


  @Override
  protected CritPlotKEFFService getPlotService() {
    // Looked up on each call, so after a connection switch the panel uses the new connection's
    // service.
    return Dice.dbConnectionManager.getCurrentConnection().getCritPlotKEFFService();
  }


  @Override
  protected QueryFilterTreeModel buildFilterTreeModel() {
    CritPlotKEFFService plotService = getPlotService();
    // Both tree filters take their tree and node list from this one lookups object.
    CritPlotKEFFLookups lookups = plotService.getLookups(true);
    QueryFilterTreeModel filter = new QueryFilterTreeModel();
    // Each list filter matches evaluation ids against the contains-criteria of one CritEvalId part
    // and offers that part's values as choices.
    filter.addNode(new QueryFilterTreeNodeListCriteria(new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
        CritEvalId.FissileMaterial.getContainsCriteria()), "id_fiss", "Fissile material",
        CritEvalId.FissileMaterial.values()));
    filter.addNode(new QueryFilterTreeNodeListCriteria(new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
        CritEvalId.PhysicalForm.getContainsCriteria()), "id_phys", "Physical form",
        CritEvalId.PhysicalForm.values()));
    filter.addNode(new QueryFilterTreeNodeListCriteria(new ContainsColumnAccessor("ICBEVALS.EVAL_ID",
        CritEvalId.Spectrum.getContainsCriteria()), "id_spec", "Spectrum",
        CritEvalId.Spectrum.values()));
    filter.addNode(new QueryFilterTreeNodeTreeCriteria(
        new TreeColumnAccessor("ICBCALCS.CODENAME", "ICBDICEDGES"), "code", "Codes",
        lookups.getCodeNamesTree(), lookups.getCodeNamesNodes()));
    filter.addNode(new QueryFilterTreeNodeTreeCriteria(new TreeColumnAccessor("ICBCALCS.LIBRARY",
        "ICBDICEDGES"), "library", "Libraries", lookups.getDataLibrariesTree(), lookups.getDataLibrariesNodes()));
    return filter;
  }


  @Override
  protected List<Criteria> buildCriteriaForPoint(PlotMeasCalcPoint<CritCaseId> point) {
    MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;
    List<Criteria> result = new ArrayList<Criteria>();
    CritCaseId caseId = point.getCaseId();
    result.add(new ListCriteria(new MapperColumnAccessor(
        "ICBEVALS.EVAL_ID", dicMapping), "id", "Eval Id", caseId.getEvalId(), ListCriteria.Mode.AND, false));
    result.add(new ValueCriteria(new SimpleColumnAccessor(
        "ICBCASES.CASE_ID"), "case_id", "Case Id", caseId.getNumber()));
    result.add(new TreeCriteria(new TreeColumnAccessor("ICBCALCS.CODENAME", "ICBDICEDGES"), "code", "Codes",
        point.getCodeName(), TreeCriteria.Mode.AND, false));
    result.add(new TreeCriteria(new TreeColumnAccessor("ICBCALCS.LIBRARY", "ICBDICEDGES"), "library", "Libraries",
        point.getDataLibrary(), TreeCriteria.Mode.AND, false));
    return result;
  }


  @Override
  protected void buildSortByValueDialog(HandbookPlotSortByValueDialog dlg) {
    // Delegates the sort-by-value options to CritPlotSortByValueDialogBuilder.
    CritPlotSortByValueDialogBuilder.buildSortByValueDialog(dlg);
  }

}
