/*
 * Supplies the criticality theme's result view on top of AbstractThemeResultPanel. It overrides
 * the base class hooks that define the column chooser tree, the default result columns, and the
 * grouping, pivoting and distinct-count settings, all built from CritSchema column names. It also
 * provides three toolbar actions that open the PDF, the HTML summary or the neutron balance file
 * for the selected evaluation or case. Finally, it feeds the case ids found in each query result
 * to two extra card views, the spectra plots and the sensitivity plots. The actions and plot
 * panels are created lazily and then reused, so enabling changes and new data always reach the
 * same instances.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.Command;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.HandbookHelper;
import org.brametro.dice.app.TextFilesHelper;
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.result.ColumnsChooserColumns;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotsPanel;
import org.brametro.dice.app.gui.theme.crit.spectra.SpectraPlotsPanel;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalXRefsGroup;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.handbook.BalanceFiles;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.brametro.dice.domain.search.CountDiceQueryResult;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.PivotColumnSet;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.CritService;
import org.brametro.dice.xml.HTMLSummary;
import org.brametro.settings.Settings;

public class CritResultPanel extends AbstractThemeResultPanel {
  private static final Logger logger = Logger.getLogger(CritResultPanel.class);

  /**
   * Collapses subcase ids to their case id before counting. For example, a row holding subcase id
   * S of case C becomes a map with C under the same column, so two subcases of C produce equal
   * values. A new map is returned and the input map is left untouched. Any other value, including
   * null, is copied as is.
   */
  private static class SubcasesColumnsCountAdapter implements CountDiceQueryResult.ColumnsCountAdapter {
    /**
     * The adapter holds no state, so one shared instance is enough for every panel.
     */
    public static final SubcasesColumnsCountAdapter INSTANCE = new SubcasesColumnsCountAdapter();

    public Map<Column, Comparable> transform(Map<Column, Comparable> rawValues) {
      // subcase ids are counted by their case id
      Map<Column, Comparable> result = new HashMap<Column, Comparable>();
      for (Map.Entry<Column, Comparable> entry : rawValues.entrySet()) {
        if (entry.getValue() instanceof CritSubcaseId) {
          CritSubcaseId subcaseId = (CritSubcaseId) entry.getValue();
          result.put(entry.getKey(), subcaseId.getCaseId());
          continue;
        }
        result.put(entry.getKey(), entry.getValue());
      }
      return result;
    }
  }

  /**
   * Formats use US symbols, so the decimal separator is always '.' whatever the default locale.
   * The percent pattern multiplies by 100, so 0.1234 prints as "12.34%" and 12.345 prints as
   * "1,234.50%".
   */
  protected static final DecimalFormat formatWeightPercent = new DecimalFormat("###,##0.00%", new DecimalFormatSymbols(
      Locale.US));
  /**
   * Scientific notation with up to eight fraction digits in the mantissa, so 0.00012345 prints as
   * "1.2345E-4".
   */
  protected static final DecimalFormat formatAtomicDensities = new DecimalFormat("0.########E0", new DecimalFormatSymbols(
      Locale.US));
  /**
   * Plain decimal with up to eight fraction digits and no grouping, so 1.0012 prints as "1.0012".
   */
  protected static final DecimalFormat formatCOverE = new DecimalFormat("0.########", new DecimalFormatSymbols(
      Locale.US));
  /**
   * The card names must match between getCustomViews, which registers the views, and the show
   * methods, which switch to them by name.
   */
  private static final String CARD_SPECTRA_PLOTS = "SpectraPlots";
  private SpectraPlotsPanel spectraPlotsPanel;
  private static final String CARD_SENSITIVITY_PLOTS = "SensitivityPlots";
  private SensitivityPlotsPanel sensitivityPlotsPanel;
  /**
   * Created on first request by their getters, so the toolbar and
   * refreshJToolbarResultViewsActions act on the same Action objects.
   */
  private Action actionEvalutationPDF;
  private Action actionSummaryHTML;
  private Action actionBalanceFile;
  private Properties columnLabels;

  public CritResultPanel(CritPanel parentPanel) {
    super(parentPanel);
  }

  @Override
  protected String getSettingsId() {
    return "crit";
  }

  @Override
  protected URL getColumnLabelsResourceURL() {
    // The resource is resolved relative to this class's package.
    return CritResultPanel.class.getResource("labels.properties");
  }

  /**
   * Builds a fresh chooser tree on each call. If a schema lookup throws, the error is reported and
   * the groups added before the failure are still returned, so the list can be partial or empty.
   * Only the Identification entry is marked always selected.
   */
  @Override
  public List<ColumnsChooserColumns> getColumns() {
    List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
    try {
      ColumnsChooserColumns groupGeneralItems = new ColumnsChooserColumns("General items");
      groupGeneralItems
          .addChild(alwaysSelectedMultipleColumns(CritSchema.getInstance(), "Identification", "ICBEVALS.EVAL_ID",
              "ICBCASES.CASE_ID", "ICBSUBCASES.SUBCASE_ID"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.ACCEPTABLE"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALUATORS.EVALUATOR"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBINTERNAL_REVIEWERS.REVIEWER"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBINDEPENDENT_REVIEWERS.REVIEWER"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBMAIN_DIFF.MAIN_DIFF"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.FACILITY"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBPURPOSES.PURPOSE"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.TITLE"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBKEYWORDS.KEYWORD"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.DATE_APPROVED", formatEvalDates));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.DATE_REVISED", formatEvalDates));
      groupGeneralItems.addChild(multipleColumns(CritSchema.getInstance(), "Years experiment performed",
          "ICBCASES.EXP_YEARS", "ICBCASES.EXP_YEARS_END"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.REV_NO"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBREFERENCES.REFERENCE"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.NUMBER_CASES"));
      groupGeneralItems.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.CASE_LABEL"));
      result.add(groupGeneralItems);

      ColumnsChooserColumns groupFuel = new ColumnsChooserColumns("Fuel");
      groupFuel.addChild(singleColumn(CritSchema.getInstance(), "ICBFISS_MAT.FISS_MAT"));
      groupFuel.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.FISS_CONC"));
      // The column names and formats line up by index. A null entry sets no specific format for
      // that column, so only the weight percent gets formatWeightPercent here.
      groupFuel.addChild(multipleColumns(CritSchema.getInstance(), "Fuel composition (isotope wt%)", new String[] {
          "ICBCOMPS.ISOTOPE", "ICBCOMPS.WEIGHTPC" }, new Format[] { null, formatWeightPercent }));
      groupFuel.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.PU_U_RATIO"));
      result.add(groupFuel);

      ColumnsChooserColumns groupModerator = new ColumnsChooserColumns("Moderator/coolant");
      groupModerator.addChild(singleColumn(CritSchema.getInstance(), "ICBMODMAT.MODERATOR"));
      groupModerator.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.MOD_RAT_TYPE"));
      groupModerator.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.MOD_RAT"));
      groupModerator.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.MOD_FUEL_RATIO"));
      groupModerator.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.MOD_FISSILE_RATIO"));
      result.add(groupModerator);

      ColumnsChooserColumns groupNabs = new ColumnsChooserColumns("Neutron absorbing mat.");
      groupNabs.addChild(singleColumn(CritSchema.getInstance(), "ICBNABS_SOL.NABS_SOL"));
      groupNabs.addChild(singleColumn(CritSchema.getInstance(), "ICBNABS_LIQ.NABS_LIQ"));
      groupNabs.addChild(singleColumn(CritSchema.getInstance(), "ICBNABS_LIQ.NABS_LIQ_CONC"));
      result.add(groupNabs);

      // These three material columns sit at the top level of the tree rather than inside a group.
      result.add(singleColumn(CritSchema.getInstance(), "ICBCLADMAT.CLADDING"));
      result.add(singleColumn(CritSchema.getInstance(), "ICBREFMAT.REFLECTOR"));
      result.add(singleColumn(CritSchema.getInstance(), "ICBSEPMAT.SEPARATOR"));

      ColumnsChooserColumns groupGeometry = new ColumnsChooserColumns("Geometry");
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.CORE_GEOMETRY"));
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBEVALS.DESC_CORE"));
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.FISSILE_UNITS"));
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.PITCH"));
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.PITCH_SIZE"));
      groupGeometry.addChild(singleColumn(CritSchema.getInstance(), "ICBSUBCASES.FUEL_UNIT_GEOMETRY"));
      result.add(groupGeometry);

      ColumnsChooserColumns groupComposition = new ColumnsChooserColumns("Fuel area composition");
      // Each of these pairs ISOTOPE with a value column, the same pairing that getColumnsToPivot
      // declares for ICBCOMPS.
      groupComposition.addChild(multipleColumns(CritSchema.getInstance(), "% Fissions", new String[] {
          "ICBCOMPS.ISOTOPE", "ICBCOMPS.FISSIONS" }, new Format[] { null, formatPercent }));
      groupComposition.addChild(multipleColumns(CritSchema.getInstance(), "% Captures", new String[] {
          "ICBCOMPS.ISOTOPE", "ICBCOMPS.CAPTURES" }, new Format[] { null, formatPercent }));
      result.add(groupComposition);

      ColumnsChooserColumns groupKeff = new ColumnsChooserColumns("Benchmark Keff and uncertainty");
      groupKeff.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.KEFF"));
      groupKeff.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.UNCERTAINTY"));
      result.add(groupKeff);

      ColumnsChooserColumns groupCalcs = new ColumnsChooserColumns("Calculations");
      // The calculation entries share the code name, library and free text columns and differ only
      // in their last value column.
      groupCalcs.addChild(multipleColumns(CritSchema.getInstance(), "Calculated Keff", "ICBCALCS.CODENAME",
          "ICBCALCS.LIBRARY", "ICBCALCS.FREE_TEXT", "ICBCALCS.CODE_KEFF"));
      groupCalcs.addChild(multipleColumns(CritSchema.getInstance(), "Calculated Keff uncertainty", "ICBCALCS.CODENAME",
          "ICBCALCS.LIBRARY", "ICBCALCS.FREE_TEXT", "ICBCALCS.CODE_DKEFF"));
      // Only the last column, the C/E ratio, gets formatCOverE; the three descriptive columns keep
      // a null format.
      groupCalcs.addChild(multipleColumns(CritSchema.getInstance(), "C/E", new String[] { "ICBCALCS.CODENAME",
          "ICBCALCS.LIBRARY", "ICBCALCS.FREE_TEXT", "ICBCALCS.C_OVER_E" },
          new Format[] { null, null, null, formatCOverE }));
      result.add(groupCalcs);

      ColumnsChooserColumns groupSpectra = new ColumnsChooserColumns("Energy and spectra");
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.EALF"));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.AFGE"));
      // The nine group flux, fission and capture fractions all use the inherited formatPercent.
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FLUX_G31", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FLUX_G32", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FLUX_G33", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FISSION_G31", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FISSION_G32", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.FISSION_G33", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.CAPTURE_G31", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.CAPTURE_G32", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBG3.CAPTURE_G33", formatPercent));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.TEMPERATURE"));
      groupSpectra.addChild(singleColumn(CritSchema.getInstance(), "ICBCASES.PROD_ABS_RATIO"));
      result.add(groupSpectra);
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return result;
  }

  @Override
  protected List<ColumnsChooserColumns> initialResultColumns() {
    List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
    try {
      Schema critSchema = CritSchema.getInstance();
      result.add(multipleColumns(critSchema, "Identification", "ICBEVALS.EVAL_ID", "ICBCASES.CASE_ID",
          "ICBSUBCASES.SUBCASE_ID"));
      result.add(singleColumn(critSchema, "ICBEVALS.NUMBER_CASES"));
      result.add(singleColumn(critSchema, "ICBEVALS.TITLE"));
      result.add(singleColumn(critSchema, "ICBCASES.CASE_LABEL"));
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return result;
  }

  @Override
  protected List<Column> getColumnsToGroup() {
    List<Column> result = new ArrayList<Column>();
    try {
      result.add(CritSchema.getInstance().getColumn("ICBKEYWORDS.KEYWORD"));
      result.add(CritSchema.getInstance().getColumn("ICBEVALUATORS.EVALUATOR"));
      result.add(CritSchema.getInstance().getColumn("ICBINTERNAL_REVIEWERS.REVIEWER"));
      result.add(CritSchema.getInstance().getColumn("ICBINDEPENDENT_REVIEWERS.REVIEWER"));
      result.add(CritSchema.getInstance().getColumn("ICBPURPOSES.PURPOSE"));
      result.add(CritSchema.getInstance().getColumn("ICBMAIN_DIFF.MAIN_DIFF"));
      result.add(CritSchema.getInstance().getColumn("ICBCLADMAT.CLADDING"));
      result.add(CritSchema.getInstance().getColumn("ICBMODMAT.MODERATOR"));
      result.add(CritSchema.getInstance().getColumn("ICBNABS_LIQ.NABS_LIQ"));
      result.add(CritSchema.getInstance().getColumn("ICBNABS_SOL.NABS_SOL"));
      result.add(CritSchema.getInstance().getColumn("ICBREFMAT.REFLECTOR"));
      result.add(CritSchema.getInstance().getColumn("ICBSEPMAT.SEPARATOR"));
      result.add(CritSchema.getInstance().getColumn("ICBFISS_MAT.FISS_MAT"));
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return result;
  }

  @Override
  protected List<PivotColumnSet> getColumnsToPivot() {
    List<PivotColumnSet> result = new ArrayList<PivotColumnSet>();
    try {
      result.add(new PivotColumnSet(CritSchema.getInstance().getColumn("ICBCOMPS.ISOTOPE"), new Column[] {
          CritSchema.getInstance().getColumn("ICBCOMPS.WEIGHTPC"),
          CritSchema.getInstance().getColumn("ICBCOMPS.FISSIONS"),
          CritSchema.getInstance().getColumn("ICBCOMPS.CAPTURES") }));
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return result;
  }

  @Override
  protected List<Set<Column>> getColumnsCountDistinct() {
    List<Set<Column>> result = new ArrayList<Set<Column>>();
    try {
      result.add(Collections.singleton(CritSchema.getInstance().getColumn("ICBCASES.CASE_ID")));
      result.add(Collections.singleton(CritSchema.getInstance().getColumn("ICBSUBCASES.SUBCASE_ID")));
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return result;
  }

  @Override
  protected CountDiceQueryResult.ColumnsCountAdapter getColumnsCountAdapter() {
    return SubcasesColumnsCountAdapter.INSTANCE;
  }

  @Override
  protected Column getColumnCountGroupBy() {
    try {
      return CritSchema.getInstance().getColumn("ICBEVALS.EVAL_ID");
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
    return null;
  }

  @Override
  protected List<CustomView> getCustomViews() {
    List<CustomView> result = new ArrayList<CustomView>();
    result.add(new CustomView(getSpectraPlotsPanel(), CARD_SPECTRA_PLOTS, "Spectra plots"));
    result.add(new CustomView(getSensitivityPlotsPanel(), CARD_SENSITIVITY_PLOTS, "Sensitivity plots"));
    return result;
  }

  /**
   * The panel is created on first use with the parent panel's status bar, then reused for every
   * later call.
   */
  private SpectraPlotsPanel getSpectraPlotsPanel() {
    if (spectraPlotsPanel == null) {
      spectraPlotsPanel = new SpectraPlotsPanel(getParentPanel().getStatusBarInterface());
    }
    return spectraPlotsPanel;
  }

  private SensitivityPlotsPanel getSensitivityPlotsPanel() {
    if (sensitivityPlotsPanel == null) {
      sensitivityPlotsPanel = new SensitivityPlotsPanel(getParentPanel().getStatusBarInterface());
    }
    return sensitivityPlotsPanel;
  }

  /**
   * Finds one evaluation from the selection. It first looks for exactly one selected evaluation
   * id, then falls back to case ids, then to subcase ids. For example, selecting cases A-1 and A-2
   * of evaluation A returns A, while A-1 and B-1 return null. If two or more evaluation ids are
   * selected, the method still falls through to the case and subcase checks.
   */
  private CritEvalId getSelectedEvalId() {
    List<Object> selectedEvalIds = getSelectedObjects(CritEvalId.class);
    if (selectedEvalIds.size() == 1) {
      return (CritEvalId) selectedEvalIds.get(0);
    }
    // All selected case ids must share one evaluation. A mismatch returns null at once, without
    // looking at subcases.
    List<Object> selectedCaseIds = getSelectedObjects(CritCaseId.class);
    if (selectedCaseIds.size() > 0) {
      CritEvalId evalId = null;
      for (Object obj : selectedCaseIds) {
        CritCaseId caseId = (CritCaseId) obj;
        if (evalId == null) {
          evalId = caseId.getEvalId();
        } else if (evalId.equals(caseId.getEvalId())) {
          // do nothing
        } else {
          // different eval id
          return null;
        }
      }
      if (evalId != null) {
        // one eval id selected.
        return evalId;
      }
    }
    // Reached only when no case id is selected. Here each subcase is mapped to its evaluation
    // through its case.
    List<Object> selectedSubcaseIds = getSelectedObjects(CritSubcaseId.class);
    if (selectedSubcaseIds.size() > 0) {
      CritEvalId evalId = null;
      for (Object obj : selectedSubcaseIds) {
        CritSubcaseId subcaseId = (CritSubcaseId) obj;
        if (evalId == null) {
          evalId = subcaseId.getCaseId().getEvalId();
        } else if (evalId.equals(subcaseId.getCaseId().getEvalId())) {
          // do nothing
        } else {
          // different eval id
          return null;
        }
      }
      if (evalId != null) {
        // one eval id selected.
        return evalId;
      }
    }
    return null;
  }

  /**
   * Finds one case the same way: either exactly one selected case id, or subcases that all belong
   * to the same case. Two subcases of different cases give null.
   */
  private CritCaseId getSelectedCaseId() {
    List<Object> selectedCaseIds = getSelectedObjects(CritCaseId.class);
    if (selectedCaseIds.size() == 1) {
      return (CritCaseId) selectedCaseIds.get(0);
    }
    List<Object> selectedSubcaseIds = getSelectedObjects(CritSubcaseId.class);
    if (selectedSubcaseIds.size() > 0) {
      CritCaseId caseId = null;
      for (Object obj : selectedSubcaseIds) {
        CritSubcaseId subcaseId = (CritSubcaseId) obj;
        if (caseId == null) {
          caseId = subcaseId.getCaseId();
        } else if (caseId.equals(subcaseId.getCaseId())) {
          // do nothing
        } else {
          // different case id
          return null;
        }
      }
      if (caseId != null) {
        // one case id selected.
        return caseId;
      }
    }
    return null;
  }

  /**
   * The action shows the label "PDF" and supplies its tooltip by overriding getValue. It opens the
   * evaluation handbook PDF for the evaluation resolved by getSelectedEvalId.
   */
  public Action getActionEvaluationPDF() {
    if (actionEvalutationPDF == null) {
      actionEvalutationPDF = new AbstractAction("PDF") {
        @Override
        public Object getValue(String key) {
          if (Action.SHORT_DESCRIPTION.equals(key)) {
            return "Open evaluation PDF";
          }
          return super.getValue(key);
        }

        public void actionPerformed(ActionEvent e) {
          try {
            CritEvalId evalId = getSelectedEvalId(); // pour l'instant je
            // n'ouvre la pdf que
            // qd 1 seule est
            // selectionnee.
            if (evalId == null) {
              // A null id means no single evaluation could be resolved, so the user is told and
              // nothing opens.
              JOptionPane.showMessageDialog(CritResultPanel.this, "Select one Evaluation (and only one)", Versions
                  .getAppName(), JOptionPane.INFORMATION_MESSAGE);
              return;
            }
            CritEvalId evalIdToOpen;
            // When the evaluation belongs to a true cross-reference group but is not the group's
            // main evaluation, the user chooses between the main evaluation's full documentation
            // PDF and its own.
            CritEvalXRefsGroup xrefGroup = Dice.dbConnectionManager.getCurrentConnection()
                .getCritService().getEvaluationXRefsInfo(evalId);
            if (xrefGroup.isTrueXRefGroup() && !evalId.equals(xrefGroup.getMainEvalId())) {
              String[] choices = {
                  xrefGroup.getMainEvalId().toString() + " (full documentation PDF)",
                  evalId.toString() };
              Object choice = JOptionPane.showInputDialog(CritResultPanel.this,
                  "This evaluation is part of a cross-references group,\n" + "select the PDF to open:", Versions
                      .getAppName(), JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
              // A null choice means the dialog was cancelled. The first choice string is compared
              // by equality to tell the two options apart.
              if (choice == null) {
                // user cancel
                return;
              } else if (choices[0].equals(choice)) {
                evalIdToOpen = xrefGroup.getMainEvalId();
              } else {
                evalIdToOpen = evalId;
              }
            } else {
              evalIdToOpen = evalId;
            }

            // Any failure here, including from the service lookup or the dialog, ends in the catch
            // below and goes to the shared error handler.
            HandbookHelper.openPDF(CritResultPanel.this, evalIdToOpen);
          } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionEvalutationPDF;
  }

  /**
   * The action shows the label "HTML" and opens an HTML summary of an evaluation or of a single
   * case, depending on what the selection resolves to.
   */
  public Action getActionSummaryHTML() {
    if (actionSummaryHTML == null) {
      actionSummaryHTML = new AbstractAction("HTML") {
        @Override
        public Object getValue(String key) {
          if (Action.SHORT_DESCRIPTION.equals(key)) {
            return "Open HTML summary";
          }
          return super.getValue(key);
        }

        public void actionPerformed(ActionEvent e) {
          try {
            CritEvalId evalId = getSelectedEvalId();
            CritCaseId caseId = getSelectedCaseId();
            // The branch depends on which of the two ids resolved. Selecting one case row resolves
            // both the case and, through it, its evaluation, so that path reaches the dialog
            // below.
            if (evalId == null && caseId != null) {
              // pas d'id Eval mais un CaseId : j'ouvre le résumé du cas
              onOpenHtml(caseId.getEvalId(), caseId);
            } else if (evalId != null && caseId == null) {
              // ouvrir un résumé d'évaluation
              onOpenHtml(evalId, null);
            } else if (evalId != null && caseId != null) {
              String[] choices = {
                  evalId.toString() + " (full evaluation)",
                  caseId.toString() + " (single case)" };
              // The first choice opens the whole evaluation, and the second opens the summary for
              // the single case.
              Object choice = JOptionPane.showInputDialog(CritResultPanel.this, "Select the summary to open:", Versions
                  .getAppName(), JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
              if (choice == null) {
                // user cancel
                return;
              } else if (choices[0].equals(choice)) {
                onOpenHtml(evalId, null);
              } else {
                onOpenHtml(caseId.getEvalId(), caseId);
              }
            } else {
              // Neither id resolved, for instance when the selected rows span several evaluations.
              JOptionPane.showMessageDialog(CritResultPanel.this, "Select one Evaluation or one Case", Versions
                  .getAppName(), JOptionPane.INFORMATION_MESSAGE);
              return;
            }
          } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionSummaryHTML;
  }

  public Action getActionBalancefile() {
    if (actionBalanceFile == null) {
      // The action shows the label "Balance" and opens the neutron balance text file, which needs
      // exactly one resolved case.
      actionBalanceFile = new AbstractAction("Balance") {
        @Override
        public Object getValue(String key) {
          if (Action.SHORT_DESCRIPTION.equals(key)) {
            return "Open neutron balance file";
          }
          return super.getValue(key);
        }

        public void actionPerformed(ActionEvent e) {
          try {
            CritCaseId critCaseId = getSelectedCaseId();
            if (critCaseId != null) {
              onOpenBalanceFile(critCaseId);
            } else {
              JOptionPane.showMessageDialog(CritResultPanel.this, "Select one Case (and only one)", Versions
                  .getAppName(), JOptionPane.INFORMATION_MESSAGE);
              return;
            }
          } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      };
    }
    return actionBalanceFile;
  }

  @Override
  public List<Action> getJToolbarResultViewsActions() {
    List<Action> result = new ArrayList<Action>();
    result.add(getActionEvaluationPDF());
    result.add(getActionSummaryHTML());
    result.add(getActionBalancefile());
    return result;
  }

  @Override
  public void refreshJToolbarResultViewsActions() {
    boolean hasEvaluationColumn = hasColumnClass(CritEvalId.class);
    boolean hasCaseColumn = hasColumnClass(CritCaseId.class);
    boolean hasSubcaseColumn = hasColumnClass(CritSubcaseId.class);
    getActionEvaluationPDF().setEnabled(hasEvaluationColumn);
    getActionSummaryHTML().setEnabled(hasCaseColumn || hasSubcaseColumn);
    getActionBalancefile().setEnabled(hasCaseColumn || hasSubcaseColumn);
  }

  /**
   * Loads the evaluation, writes its summary to a temporary HTML file and opens it. A null caseId
   * summarizes the whole evaluation, while a non-null one targets that case. The handbook root
   * setting is used to find the evaluation PDF to link from the summary.
   */
  private void onOpenHtml(CritEvalId evalId, CritCaseId caseId) {
    try {
      CritService critService = Dice.dbConnectionManager.getCurrentConnection().getCritService();
      CritEvaluation critEval = critService.loadEvaluation(evalId != null ? evalId : caseId.getEvalId());
      String handbookRootPath = Settings.getString("handbook.root");
      // The temporary file gets a "DICESummary" prefix and a ".html" suffix, and it is deleted
      // when the JVM exits.
      File htmlFile = File.createTempFile("DICESummary", ".html");
      htmlFile.deleteOnExit();
      // This stays an empty string when no PDF is found for the evaluation.
      String pdfUrl = "";
      File pdfFile = FilesPdf.getEvaluationFile(new File(handbookRootPath), evalId != null ? evalId : caseId
          .getEvalId());
      if (pdfFile != null) {
        pdfUrl = pdfFile.toURI().toString();
      }
      HTMLSummary.buildHtml(htmlFile, pdfUrl, critEval, caseId);
      String htmlViewer = Settings.getString("viewer.html");
      // A configured external viewer is launched with the file path as its only argument. Without
      // one, the file is opened through openURL instead.
      if (htmlViewer != null && htmlViewer.length() > 0) {
        String[] commandLine = { htmlViewer, htmlFile.toString() };
        Command command = new Command(commandLine);
        command.execute();
        String output = command.getOutput();
        // The viewer's standard output is logged at debug level and its error output at error
        // level, and only when each is non-empty.
        if (output.length() > 0) {
          logger.debug("Output: " + output);
        }
        String errorOutput = command.getErrorOutput();
        if (errorOutput.length() > 0) {
          logger.error("ErrorOutput: " + errorOutput);
        }
      } else {
        // The URL is built by prefixing the absolute path with "file:".
        String urlStr = "file:" + htmlFile.getAbsolutePath();
        openURL(urlStr);
      }
    } catch (IOException e) {
      DiceErrorHandler.errorHandler.catchError(e);
    } catch (TransformerException e) {
      DiceErrorHandler.errorHandler.catchError(e);
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
  }

  /**
   * Resolves the balance file for one case under the "balance.root" setting and opens it as text.
   */
  private void onOpenBalanceFile(CritCaseId critCaseId) {
    try {
      String balanceFolderPath = Settings.getString("balance.root");
      File balanceFolder = new File(balanceFolderPath);
      // A missing folder and a missing file get different messages, so the user can tell a wrong
      // settings path from a case that has no balance file.
      if (!balanceFolder.exists()) {
        StringBuffer sbMessage = new StringBuffer();
        sbMessage.append("Cannot find " + critCaseId + " Balance file.\n");
        sbMessage.append("The following folder doesn't exist : \n");
        sbMessage.append(balanceFolderPath + "\n");
        sbMessage.append("please correct this path in Settings dialog");
        JOptionPane.showMessageDialog(this, sbMessage.toString(), Versions.getAppName() + " - Error",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      File balanceFile = BalanceFiles.getBalanceFile(balanceFolder, critCaseId);
      if (balanceFile == null) {
        StringBuffer sbMessage = new StringBuffer();
        sbMessage.append("Cannot find " + critCaseId + " Balance file.\n");
        sbMessage.append("(The following folder was used : \n");
        sbMessage.append(balanceFolderPath + "\n");
        sbMessage.append("you can correct this path in Settings dialog if needed)");
        JOptionPane.showMessageDialog(this, sbMessage.toString(), Versions.getAppName() + " - Error",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The viewer title combines a fixed label with the case id.
      TextFilesHelper.openTextFile(this, balanceFile, "Detailed balance data" + " - " + critCaseId);
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
  }

  /**
   * Switches the card layout to the view registered under this name in getCustomViews.
   */
  private void showSpectraPlotsPanel() {
    getCardLayoutViews().show(getJPanelViews(), CARD_SPECTRA_PLOTS);
  }

  private void showSensitivityPlotsPanel() {
    getCardLayoutViews().show(getJPanelViews(), CARD_SENSITIVITY_PLOTS);
  }

  @Override
  public void setQueryResult(DiceQueryResult queryResult) {
    super.setQueryResult(queryResult);
    try {
      // case ids come from the case column, or else from the subcase column
      Column caseIdColumn = CritSchema.getInstance().getColumn("ICBCASES.CASE_ID");
      Column subcaseIdColumn = CritSchema.getInstance().getColumn("ICBSUBCASES.SUBCASE_ID");
      Set<CritCaseId> critCaseIds = new HashSet<CritCaseId>();
      for (Map<Column, Comparable> row : queryResult.getRows()) {
        // The case column wins whenever the row has that key, even if its value is null. In that
        // case the subcase column of that row is not checked. Rows with neither column add
        // nothing.
        if (row.containsKey(caseIdColumn)) {
          CritCaseId critCaseId = (CritCaseId) row.get(caseIdColumn);
          if (critCaseId != null) {
            critCaseIds.add(critCaseId);
          }
        } else if (row.containsKey(subcaseIdColumn)) {
          CritSubcaseId critSubcaseId = (CritSubcaseId) row.get(subcaseIdColumn);
          if (critSubcaseId != null) {
            critCaseIds.add(critSubcaseId.getCaseId());
          }
        }
      }
      getSpectraPlotsPanel().setQueryResult(critCaseIds);
      getSensitivityPlotsPanel().setQueryResult(critCaseIds);
    } catch (Exception e) {
      DiceErrorHandler.errorHandler.catchError(e);
    }
  }
}
