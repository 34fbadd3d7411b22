/*
 * Result panel for the fund theme that tells the base result panel which schema columns are shown
 * and counted. It defines the grouped column chooser, the initial columns and the multi-valued
 * columns to group, and makes counts group by evaluation id while counting distinct case ids. Two
 * toolbar actions act on the current selection: one opens the evaluation PDF through
 * HandbookHelper, and the other writes an HTML summary of the loaded evaluation, optionally
 * focused on one case, to a temp file and opens it. refreshJToolbarResultViewsActions enables each
 * action by whether the result holds evaluation or case id columns. Failed schema lookups are
 * reported to the shared error handler and yield short lists or null.
 */
package org.brametro.dice.app.gui.theme.fund;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
import org.brametro.dice.app.gui.result.AbstractThemeResultPanel;
import org.brametro.dice.app.gui.result.ColumnsChooserColumns;
import org.brametro.dice.domain.fund.FundCaseId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.brametro.dice.domain.search.CountDiceQueryResult;
import org.brametro.dice.domain.search.PivotColumnSet;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.FundSchema;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.FundService;
import org.brametro.dice.xml.HTMLSummary;
import org.brametro.settings.Settings;

public class FundResultPanel extends AbstractThemeResultPanel {
    private static final Logger logger = Logger.getLogger(FundResultPanel.class);

    /**
     * Scientific notation with at most three fraction digits, and US symbols so the decimal
     * separator is always a dot; for example 15000 formats as 1.5E4.
     */
    protected static final DecimalFormat formatSourceStrength = new DecimalFormat("0.###E0", new DecimalFormatSymbols(
            Locale.US));

    /**
     * Created by its getter on first request and reused, so the toolbar button and the enable
     * calls in refreshJToolbarResultViewsActions share one instance.
     */
    private Action actionEvalutationPDF;
    private Action actionSummaryHTML;
    private Properties columnLabels;

    public FundResultPanel(FundPanel parentPanel) {
        super(parentPanel);
    }

    @Override
    protected String getSettingsId() {
        return "fund";
    }

    @Override
    protected URL getColumnLabelsResourceURL() {
        // The name is relative, so labels.properties must sit in this class's package on the
        // classpath.
        return FundResultPanel.class.getResource("labels.properties"); //$NON-NLS-1$
    }

    /**
     * Builds the column chooser tree: four groups whose children are single or combined columns,
     * looked up by TABLE.COLUMN name in the fund schema. A failed lookup is reported and ends the
     * build. Groups already added to the result are still returned, but the group being filled is
     * lost.
     */
    public List<ColumnsChooserColumns> getColumns() {
        List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
        try {
            ColumnsChooserColumns groupGeneralItems = new ColumnsChooserColumns("General items");
            // Evaluation id and case id form one always-selected entry; the PDF and HTML actions
            // read their selection from these id columns.
            groupGeneralItems.addChild(alwaysSelectedMultipleColumns(FundSchema.getInstance(), "Identification",
                    "ICBEVALS_FUND.EVAL_ID", "ICBCASES_FUND.CASE_ID"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALUATORS.EVALUATOR"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBINTERNAL_REVIEWERS.REVIEWER"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBINDEPENDENT_REVIEWERS.REVIEWER"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.MEASUREMENTS_PURPOSE"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.TITLE"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBKEYWORDS.KEYWORD"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.DATE_APPROVED", formatEvalDates));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.DATE_REVISED", formatEvalDates));
            // Start and end years are offered as a single combined entry.
            groupGeneralItems.addChild(multipleColumns(FundSchema.getInstance(), "Years experiment performed",
                    "ICBCASES_FUND.EXP_YEARS", "ICBCASES_FUND.EXP_YEARS_END"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.REV_NO"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBREFERENCES.REFERENCE"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBEVALS_FUND.NUMBER_CASES"));
            groupGeneralItems.addChild(singleColumn(FundSchema.getInstance(), "ICBCASES_FUND.CASE_LABEL"));
            result.add(groupGeneralItems);

            ColumnsChooserColumns targetItems = new ColumnsChooserColumns("Target");
            targetItems.addChild(singleColumn(FundSchema.getInstance(), "ICBTRGTMAT.TARGET"));
            result.add(targetItems);

            ColumnsChooserColumns groupSource = new ColumnsChooserColumns("Source");
            groupSource.addChild(singleColumn(FundSchema.getInstance(), "ICBSOURCES.SRC_PARTICLE"));
            groupSource.addChild(singleColumn(FundSchema.getInstance(), "ICBSOURCES.SRC_TIME_DEP"));
            groupSource.addChild(singleColumn(FundSchema.getInstance(), "ICBSOURCES.SRC_FREQUENCY"));
            // Both neutron and gamma strength values use the scientific format defined above, one
            // format per column in the same order as the names.
            groupSource.addChild(multipleColumns(FundSchema.getInstance(), "Strength", new String[]{
                    "ICBSOURCES.SRC_STRENGTH_N", "ICBSOURCES.SRC_STRENGTH_G"}, new Format[]{formatSourceStrength,
                    formatSourceStrength}));
            groupSource.addChild(singleColumn(FundSchema.getInstance(), "ICBSOURCES.SRC_GEOMETRY"));
            result.add(groupSource);

            ColumnsChooserColumns groupDetector = new ColumnsChooserColumns("Detector");
            groupDetector.addChild(singleColumn(FundSchema.getInstance(), "ICBDETECTORS.DET_TYPE"));
            groupDetector.addChild(singleColumn(FundSchema.getInstance(), "ICBDETECTORS.DET_SIZE"));
            groupDetector.addChild(singleColumn(FundSchema.getInstance(), "ICBDETECTORS.DET_EFFICIENCY", formatPercent));
            result.add(groupDetector);

        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
        }
        return result;
    }

    /**
     * Columns for the initial result view: identification, number of cases, title and case label.
     * On a lookup failure, the columns added before it are returned.
     */
    protected List<ColumnsChooserColumns> initialResultColumns() {
        List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
        try {
            Schema fundSchema = FundSchema.getInstance();
            // Unlike in getColumns, the identification pair is built with multipleColumns, not
            // alwaysSelectedMultipleColumns.
            result.add(multipleColumns(fundSchema, "Identification", "ICBEVALS_FUND.EVAL_ID", "ICBCASES_FUND.CASE_ID"));
            result.add(singleColumn(fundSchema, "ICBEVALS_FUND.NUMBER_CASES"));
            result.add(singleColumn(fundSchema, "ICBEVALS_FUND.TITLE"));
            result.add(singleColumn(fundSchema, "ICBCASES_FUND.CASE_LABEL"));
        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
        }
        return result;
    }

    @Override
    protected List<Column> getColumnsToGroup() {
        List<Column> result = new ArrayList<Column>();
        try {
            result.add(FundSchema.getInstance().getColumn("ICBKEYWORDS.KEYWORD"));
            result.add(FundSchema.getInstance().getColumn("ICBEVALUATORS.EVALUATOR"));
            result.add(FundSchema.getInstance().getColumn("ICBINTERNAL_REVIEWERS.REVIEWER"));
            result.add(FundSchema.getInstance().getColumn("ICBINDEPENDENT_REVIEWERS.REVIEWER"));
        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
        }
        return result;
    }

    @Override
    protected List<PivotColumnSet> getColumnsToPivot() {
        return Collections.emptyList();
    }

    @Override
    protected List<Set<Column>> getColumnsCountDistinct() {
        // One set holding only the case id column, so distinct case ids are counted. On failure
        // the error is reported and null is returned.
        try {
            return Collections.singletonList(Collections.singleton(FundSchema.getInstance().getColumn("ICBCASES_FUND.CASE_ID")));
        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
            return null;
        }
    }

    @Override
    protected CountDiceQueryResult.ColumnsCountAdapter getColumnsCountAdapter() {
        return null;
    }

    @Override
    protected Column getColumnCountGroupBy() {
        try {
            // Evaluation id is the group-by column for counts, paired with the distinct case id
            // set from getColumnsCountDistinct.
            return FundSchema.getInstance().getColumn("ICBEVALS_FUND.EVAL_ID");
        } catch (Exception e) {
            DiceErrorHandler.errorHandler.catchError(e);
            return null;
        }
    }

    @Override
    protected List<CustomView> getCustomViews() {
        return Collections.emptyList();
    }

    /**
     * If exactly one EvalId is selected, returns it.
     * Otherwise, if one or more CaseIds are selected
     * and they all belong to the same Evaluation,
     * returns that evaluation Id. In all the other
     * cases returns null.
     * @return the selected EvalId or null.
     */
    private FundEvalId getSelectedEvalId() {
        List<Object> selectedEvalIds = getSelectedObjects(FundEvalId.class);
        // A single selected evaluation id wins. With none, or with two or more, the case ids
        // decide. For example, evaluation ids E1 and E2 selected together with cases that all
        // belong to E1 give E1.
        if (selectedEvalIds.size() == 1) {
            return (FundEvalId) selectedEvalIds.get(0);
        } else {
            List<Object> selectedCaseIds = getSelectedObjects(FundCaseId.class);
            if (selectedCaseIds.size() > 0) {
                FundEvalId evalId = null;
                for (Object obj : selectedCaseIds) {
                    FundCaseId caseId = (FundCaseId) obj;
                    // The first case sets the candidate. Any later case from another evaluation
                    // makes the result null; for example, cases of E1 and E2 together give null.
                    if (evalId == null) {
                        evalId = caseId.getEvalId();
                    } else if ( ! evalId.equals(caseId.getEvalId())) {
                        return null;
                    }
                }
                if (evalId != null) {
                    return evalId;
                }
            }
        }
        return null;

    }

    /**
     * If exactly one CaseId is selected, returns it.
     * In all the other cases returns null.
     * @return the selected CaseId or null.
     */
    private FundCaseId getSelectedCaseId() {
        List<Object> selectedCaseIds = getSelectedObjects(FundCaseId.class);
        if (selectedCaseIds.size() == 1) {
            return (FundCaseId) selectedCaseIds.get(0);
        }
        return null;
    }

    public Action getActionEvaluationPDF() {
        if (actionEvalutationPDF == null) {
            // getValue is overridden so the tooltip ("ShortDescription" is the key of
            // Action.SHORT_DESCRIPTION) comes without a putValue call.
            actionEvalutationPDF = new AbstractAction("PDF") {
                @Override
                public Object getValue(String key) {
                    if ("ShortDescription".equals(key)) {
                        return "Open evaluation PDF";
                    } else {
                        return super.getValue(key);
                    }
                };

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Any Throwable, including one from HandbookHelper, goes to the error handler
                    // instead of propagating out of actionPerformed.
                    try {
                        FundEvalId evalId = getSelectedEvalId();
                        // Several selected cases that all belong to one evaluation also resolve to
                        // that evaluation here.
                        if (evalId != null) {
                            HandbookHelper.openPDF(FundResultPanel.this, evalId);
                        } else {
                            JOptionPane.showMessageDialog(FundResultPanel.this,
                                    "Select one Evaluation (and only one)", Versions.getAppName(),
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Throwable t) {
                        DiceErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
        }
        return actionEvalutationPDF;
    }

    public Action getActionSummaryHTML() {
        if (actionSummaryHTML == null) {
            actionSummaryHTML = new AbstractAction("HTML") {
                @Override
                public Object getValue(String key) {
                    if ("ShortDescription".equals(key)) {
                        return "Open HTML summary";
                    } else {
                        return super.getValue(key);
                    }
                };

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        FundEvalId evalId = getSelectedEvalId();
                        FundCaseId caseId = getSelectedCaseId();
                        // The branches are decided by which of the two ids could be resolved from
                        // the selection: only a case, only an evaluation, neither, or both.
                        if ((evalId == null) && (caseId != null)) {
                            onOpenHtml(caseId.getEvalId(), caseId);
                        } else if ((evalId != null) && (caseId == null)) {
                            onOpenHtml(evalId, null);
                        } else if ((evalId == null) || (caseId == null)) {
                            JOptionPane.showMessageDialog(FundResultPanel.this,
                                    "Select one Evaluation or one Case", Versions.getAppName(),
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            // One selected case with no single evaluation id selected also makes
                            // getSelectedEvalId return that case's evaluation, so both ids are set
                            // and the user is asked which summary to open.
                            String[] choices = {evalId.toString() + " (full evaluation)",
                                    caseId.toString() + " (single case)"};
                            Object choice = JOptionPane.showInputDialog(FundResultPanel.this,
                                    "Select the summary to open:", Versions.getAppName(),
                                    JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
                            // The dialog returns null when cancelled, and then nothing is opened.
                            if (choice != null) {
                                // Matching is against the first label. The case option loads the
                                // case's own evaluation, which differs from evalId when one
                                // evaluation id and a case of another evaluation are both
                                // selected.
                                if (choices[0].equals(choice)) {
                                    onOpenHtml(evalId, null);
                                } else {
                                    onOpenHtml(caseId.getEvalId(), caseId);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        DiceErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
        }
        return actionSummaryHTML;
    }

    /**
     * Order is fixed: the PDF action first, then the HTML action.
     */
    public List<Action> getJToolbarResultViewsActions() {
        List<Action> result = new ArrayList<Action>();
        result.add(getActionEvaluationPDF());
        result.add(getActionSummaryHTML());
        return result;
    }

    /**
     * Enabled state depends only on which id column classes the result contains, not on the
     * selection, so an unsuitable selection still reaches the message dialogs. The PDF action
     * needs an evaluation id column and the HTML action a case id column.
     */
    public void refreshJToolbarResultViewsActions() {
        boolean hasEvaluationColumn = hasColumnClass(FundEvalId.class);
        boolean hasCaseColumn = hasColumnClass(FundCaseId.class);
        getActionEvaluationPDF().setEnabled(hasEvaluationColumn);
        getActionSummaryHTML().setEnabled(hasCaseColumn);
    }

    /**
     * Loads the full evaluation through the current connection's fund service, writes the summary
     * with a link to the evaluation PDF when one exists, and then opens it. A null caseId means
     * the whole evaluation.
     */
    private void onOpenHtml(FundEvalId evalId, FundCaseId caseId) {
        try {
            FundService fundService = Dice.dbConnectionManager.getCurrentConnection()
                    .getFundService();
            FundEvaluation eval = fundService.loadEvaluation(evalId);

            String handbookRootPath = Settings.getString("handbook.root");
            // Each call creates a new temp file, which is deleted only when the JVM exits.
            File htmlFile = File.createTempFile("DICESummary", ".html");
            htmlFile.deleteOnExit();
            String pdfUrl = "";
            // The PDF is looked up under the handbook.root setting using the id of the loaded
            // evaluation. When no file is found, the summary gets an empty link string instead of
            // null.
            File pdfFile = FilesPdf.getEvaluationFile(new File(handbookRootPath), eval.getId());
            if (pdfFile != null) {
                pdfUrl = pdfFile.toURI().toString();
            }

            HTMLSummary.buildHtml(htmlFile, pdfUrl, eval, caseId);

            // Opens the summary with the configured viewer, or as a URL when no viewer is set
            String htmlViewer = Settings.getString("viewer.html");
            if (htmlViewer != null && htmlViewer.length() > 0) {
                // The viewer gets the file path as its only argument. Its standard output goes to
                // the debug log and its error output to the error log, and neither is shown to the
                // user.
                String[] commandLine = {htmlViewer, htmlFile.toString()};
                Command command = new Command(commandLine);
                command.execute();
                String output = command.getOutput();
                if (output.length() > 0)
                    logger.debug("Output: " + output);
                String errorOutput = command.getErrorOutput();
                if (errorOutput.length() > 0)
                    logger.error("ErrorOutput: " + errorOutput);
            } else {
                // Absolute path prefixed with "file:", handed to the base class's openURL.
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

}
