/*
 * Result panel for the alarm theme that tells the shared result panel base which columns can be
 * chosen (in General items, Source and Detector groups), which start out shown, and how rows are
 * grouped and counted. It also offers two actions that open the evaluation PDF or an HTML summary.
 * The private selection helpers reduce the table selection to one evaluation ID or one case ID.
 * refreshJToolbarResultViewsActions enables each action according to the ID columns present.
 * onOpenHtml loads the evaluation, writes a temporary HTML file and opens it in the configured
 * viewer or through openURL.
 */
package org.brametro.dice.app.gui.theme.alarm;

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
import org.brametro.dice.domain.alarm.AlarmCaseId;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.brametro.dice.domain.search.CountDiceQueryResult;
import org.brametro.dice.domain.search.PivotColumnSet;
import org.brametro.dice.schema.AlarmSchema;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.dice.service.AlarmService;
import org.brametro.dice.xml.HTMLSummary;
import org.brametro.settings.Settings;

/**
 * The Result Panel for the ALARM Theme
 * 
 */
public class AlarmResultPanel extends AbstractThemeResultPanel {

	private static final Logger logger = Logger.getLogger(AlarmResultPanel.class);

	// a static constant for the formatter of the source strengths
	protected static final DecimalFormat formatSourceStrength = new DecimalFormat("0.###E0",
	        new DecimalFormatSymbols(Locale.US));

	public AlarmResultPanel(AlarmPanel parentPanel) {
		super(parentPanel);
	}

	@Override
	protected String getSettingsId() {
		// Identifies this theme to the base class's settings handling.
		return "alarm";
	}

	@Override
	protected URL getColumnLabelsResourceURL() {
		// A relative resource name, so labels.properties is looked up in this class's own package.
		return AlarmResultPanel.class.getResource("labels.properties");
	}

	public List<ColumnsChooserColumns> getColumns() {
		// Builds the chooser tree anew on each call. A group is added to the result only after all
		// its children are added, so if a lookup throws, the error is reported and only the groups
		// completed before the failure are returned.
		List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
		try {
			ColumnsChooserColumns groupGeneralItems = new ColumnsChooserColumns("General items");
			
			// Identification -> always must be selected
			groupGeneralItems.addChild(alwaysSelectedMultipleColumns(
				AlarmSchema.getInstance(), "Identification", "ICBEVALS_ALARM.EVAL_ID", "ICBCASES_ALARM.CASE_ID"));
			
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(), "ICBEVALUATORS.EVALUATOR"));
			groupGeneralItems
			        .addChild(singleColumn(AlarmSchema.getInstance(), "ICBINTERNAL_REVIEWERS.REVIEWER"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(),
			        "ICBINDEPENDENT_REVIEWERS.REVIEWER"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(), "ICBMAIN_DIFF.MAIN_DIFF"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(), "ICBEVALS_ALARM.FACILITY"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(),
			        "ICBEVALS_ALARM.ALARMS_PURPOSE"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(), "ICBEVALS_ALARM.TITLE"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(), "ICBKEYWORDS.KEYWORD"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(),
			        "ICBEVALS_ALARM.DATE_APPROVED", this.formatEvalDates));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(),
			        "ICBEVALS_ALARM.DATE_REVISED", this.formatEvalDates));
			// Start and end years form one chooser entry that covers two columns.
			groupGeneralItems.addChild(multipleColumns(AlarmSchema.getInstance(),
			        "Years experiment performed", "ICBCASES_ALARM.EXP_YEARS", "ICBCASES_ALARM.EXP_YEARS_END"));
			groupGeneralItems
			        .addChild(singleColumn(AlarmSchema.getInstance(), "ICBEVALS_ALARM.REV_NO"));
			groupGeneralItems
			        .addChild(singleColumn(AlarmSchema.getInstance(), "ICBREFERENCES.REFERENCE"));
			groupGeneralItems.addChild(singleColumn(AlarmSchema.getInstance(),
			        "ICBEVALS_ALARM.NUMBER_CASES"));
			groupGeneralItems
			        .addChild(singleColumn(AlarmSchema.getInstance(), "ICBCASES_ALARM.CASE_LABEL"));
			result.add(groupGeneralItems);

			// The two strength values share one entry, and both use formatSourceStrength:
			// scientific notation with US symbols, so 1500 shows as 1.5E3 and 0.00025 as 2.5E-4.
			ColumnsChooserColumns groupSource = new ColumnsChooserColumns("Source");
			groupSource.addChild(singleColumn(AlarmSchema.getInstance(), "ICBSOURCES.SRC_PARTICLE"));
			groupSource.addChild(singleColumn(AlarmSchema.getInstance(), "ICBSOURCES.SRC_TIME_DEP"));
			groupSource.addChild(singleColumn(AlarmSchema.getInstance(), "ICBSOURCES.SRC_FREQUENCY"));
			// SRC_STRENGTH_N and SRC_STRENGTH_G grouped
			groupSource.addChild(
			        multipleColumns(AlarmSchema.getInstance(), "Strength", new String[] {
			                "ICBSOURCES.SRC_STRENGTH_N", "ICBSOURCES.SRC_STRENGTH_G" }, new Format[] {
			                formatSourceStrength, formatSourceStrength }));
			groupSource.addChild(singleColumn(AlarmSchema.getInstance(), "ICBSOURCES.SRC_GEOMETRY"));
			result.add(groupSource);

			ColumnsChooserColumns groupDetector = new ColumnsChooserColumns("Detector");
			groupDetector.addChild(singleColumn(AlarmSchema.getInstance(), "ICBDETECTORS.DET_TYPE"));
			groupDetector.addChild(singleColumn(AlarmSchema.getInstance(), "ICBDETECTORS.DET_SIZE"));
			groupDetector.addChild(singleColumn(AlarmSchema.getInstance(), "ICBDETECTORS.DET_EFFICIENCY", this.formatPercent));
			result.add(groupDetector);
		} catch (Exception ex) {
			DiceErrorHandler.errorHandler.catchError(ex);
		}
		return result;
	}

	@Override
	protected List<ColumnsChooserColumns> initialResultColumns() {
		// The starting set of result columns. Identification uses plain multipleColumns here, not
		// the always-selected variant. On failure the columns added before it are kept.
		List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
		try {
			Schema alarmSchema = AlarmSchema.getInstance();
			result.add(multipleColumns(alarmSchema, "Identification", "ICBEVALS_ALARM.EVAL_ID",
			        "ICBCASES_ALARM.CASE_ID"));
			result.add(singleColumn(alarmSchema, "ICBEVALS_ALARM.NUMBER_CASES"));
			result.add(singleColumn(alarmSchema, "ICBEVALS_ALARM.TITLE"));
			result.add(singleColumn(alarmSchema, "ICBCASES_ALARM.CASE_LABEL"));
		} catch (Exception ex) {
			DiceErrorHandler.errorHandler.catchError(ex);
		}
		return result;
	}

	@Override
	protected List<Column> getColumnsToGroup() {
		// Columns the base class is told to group. On a lookup failure the columns found before it
		// are still returned.
		List<Column> result = new ArrayList<Column>();
		try {
			result.add(AlarmSchema.getInstance().getColumn("ICBKEYWORDS.KEYWORD"));
			result.add(AlarmSchema.getInstance().getColumn("ICBEVALUATORS.EVALUATOR"));
			result.add(AlarmSchema.getInstance().getColumn("ICBINTERNAL_REVIEWERS.REVIEWER"));
			result.add(AlarmSchema.getInstance().getColumn("ICBINDEPENDENT_REVIEWERS.REVIEWER"));
		} catch (Exception ex) {
			DiceErrorHandler.errorHandler.catchError(ex);
		}
		return result;
	}

	@Override
	protected List<PivotColumnSet> getColumnsToPivot() {
		// No pivoted columns for this theme: an empty list, not null.
		return Collections.<PivotColumnSet> emptyList();
	}

	@Override
	protected List<Set<Column>> getColumnsCountDistinct() {
		try {
			// Distinct counting covers one set holding only the case ID column. If the lookup
			// throws, the error is reported and null is returned instead of a list.
			return Collections.singletonList(Collections.singleton(AlarmSchema.getInstance().getColumn(
			        "ICBCASES_ALARM.CASE_ID")));
		} catch (Exception e) {
			DiceErrorHandler.errorHandler.catchError(e);
		}
		return null;
	}

	@Override
	protected CountDiceQueryResult.ColumnsCountAdapter getColumnsCountAdapter() {
		return null;
	}

	@Override
	protected Column getColumnCountGroupBy() {
		try {
			// Counts are grouped by evaluation ID; after a reported failure, null is returned.
			return AlarmSchema.getInstance().getColumn("ICBEVALS_ALARM.EVAL_ID");
		} catch (Exception e) {
			DiceErrorHandler.errorHandler.catchError(e);
			return null;
		}
	}

	protected List<CustomView> getCustomViews() {
		return Collections.emptyList();
	}

	private AlarmEvalId getSelectedEvalId() {
		// A single selected evaluation wins. Otherwise selected cases give an answer only if they
		// all share one evaluation: cases from E alone give E, and cases from E and F give null.
		// Two or more selected evaluations fall through to this case check.
		List<Object> selectedEvalIds = getSelectedObjects(AlarmEvalId.class);
		// if only one EvalId is selected, return it
		if (selectedEvalIds.size() == 1) {
			return (AlarmEvalId) selectedEvalIds.get(0);
		}
		// if the selected cases all belong to one evaluation, return its eval ID
		List<Object> selectedCaseIds = getSelectedObjects(AlarmCaseId.class);
		if (selectedCaseIds.size() > 0) {
			// check if all selected cases have the same Id
			AlarmEvalId evalId = null;
			for (Object obj : selectedCaseIds) {
				AlarmCaseId caseId = (AlarmCaseId) obj;
				if (evalId == null) {
					evalId = caseId.getEvalId();
				} else if (!evalId.equals(caseId.getEvalId())) {
					// Resetting to null on the first mismatch makes the check after the loop fail.
					evalId = null;
					break;
				}
			}
			if (evalId != null) {
				return evalId;
			}
		}
		return null;
	}

	private AlarmCaseId getSelectedCaseId() {
		// Only an exact single case selection counts; zero or several give null.
		List<Object> selectedCaseIds = getSelectedObjects(AlarmCaseId.class);
		// if only one case is selected, return it
		if (selectedCaseIds.size() == 1) {
			return (AlarmCaseId) selectedCaseIds.get(0);
		}
		return null;
	}

	/**
	 * Created on first request and reused, so refreshJToolbarResultViewsActions enables or
	 * disables the very instance that getJToolbarResultViewsActions handed out.
	 */
	private Action actionEvalutationPDF;

	public Action getActionEvaluationPDF() {
		if (actionEvalutationPDF == null) {
			actionEvalutationPDF = new AbstractAction("PDF") {

				public Object getValue(String key) {
					// The tooltip text is supplied on demand rather than stored with putValue, and
					// every other key goes to the normal AbstractAction lookup.
					if (Action.SHORT_DESCRIPTION.equals(key)) {
						return "Open evaluation PDF";
					}
					return super.getValue(key);
				}

				public void actionPerformed(ActionEvent e) {
					// Any Throwable, including failures while opening the PDF, is reported to the
					// shared error handler and does not escape the event handler.
					try {
						AlarmEvalId evalId = getSelectedEvalId();
						// Null whenever the selection does not reduce to one evaluation.
						if (evalId != null) {
							HandbookHelper.openPDF(AlarmResultPanel.this, evalId);
						} else {

							JOptionPane.showMessageDialog(AlarmResultPanel.this,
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

	private Action actionSummaryHTML;

	/**
	 * @return an action that shows the HTML summary
	 */
	public Action getActionSummaryHTML() {
		if (actionSummaryHTML == null) {
			actionSummaryHTML = new AbstractAction("HTML") {

				public Object getValue(String key) {
					if (Action.SHORT_DESCRIPTION.equals(key)) {
						return "Open HTML summary";
					}
					return super.getValue(key);
				}

				public void actionPerformed(ActionEvent e) {
					try {
						AlarmEvalId evalId = getSelectedEvalId();
						AlarmCaseId caseId = getSelectedCaseId();
						// if only a case was selected, open the summary for that case
						if (evalId == null && caseId != null) {
							onOpenHtml(caseId.getEvalId(), caseId);
							return;
						}
						// if evalId was selected, open the evaluation in the standard case
						if (evalId != null && caseId == null) {
							onOpenHtml(evalId, null);
							return;
						}
						// neither an evaluation nor a case is selected
						if (evalId == null || caseId == null) {
							JOptionPane.showMessageDialog(AlarmResultPanel.this,
							        "Select one Evaluation or one Case", Versions.getAppName(),
							        JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// both evalId and caseId were selected -> ask the user what to open
						String[] choices = { evalId.toString() + " (full evaluation)",
						        caseId.toString() + " (single case)" };
						// This dialog also appears when a single case is the only selection,
						// because getSelectedEvalId then returns that case's evaluation too. The
						// full-evaluation entry is preselected.
						Object choice = JOptionPane.showInputDialog(AlarmResultPanel.this,
						        "Select the summary to open:", Versions.getAppName(), JOptionPane.QUESTION_MESSAGE, null,
						        choices, choices[0]);
						// null means the user cancelled selection => do nothing
						if (choice != null) {
							// The answer is matched against the first label by string equality,
							// and any other non-null answer means the single-case summary.
							if (choices[0].equals(choice)) {
								onOpenHtml(evalId, null);
							} else {
								onOpenHtml(caseId.getEvalId(), caseId);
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

	public List<Action> getJToolbarResultViewsActions() {
		// The two cached actions are returned in PDF, HTML order.
		List<Action> result = new ArrayList<Action>();
		result.add(getActionEvaluationPDF());
		result.add(getActionSummaryHTML());
		return result;
	}

	public void refreshJToolbarResultViewsActions() {
		// The HTML action depends only on a case column, so if evaluation IDs are shown but no
		// case column is, only the PDF action is enabled.
		boolean hasEvaluationColumn = hasColumnClass(AlarmEvalId.class);
		boolean hasCaseColumn = hasColumnClass(AlarmCaseId.class);
		getActionEvaluationPDF().setEnabled(hasEvaluationColumn);
		getActionSummaryHTML().setEnabled(hasCaseColumn);
	}

	/**
	 * Creates the html summary and opens it
	 * 
	 * @param evalId
	 *            the alarm evaluation for which to open the summary
	 * @param caseId if not null, the summary is opened for this case
	 */
	private void onOpenHtml(AlarmEvalId evalId, AlarmCaseId caseId) {
		try {
			// When evalId is null the case's own evaluation is loaded, so callers must pass at
			// least one non-null ID.
			AlarmService alarmService = Dice.dbConnectionManager.getCurrentConnection()
			        .getAlarmService();
			// load the evaluation
			AlarmEvaluation eval = alarmService.loadEvaluation(evalId != null ? evalId : caseId.getEvalId());
			String handbookRootPath = Settings.getString("handbook.root");
			// create the html file: no need to ask where to save the file, we directly
			// open the html in the external viewer
			File htmlFile = File.createTempFile("DICESummary", ".html");
			// The temporary file is deleted when the JVM exits, so the viewer has to read it while
			// the application is still running.
			htmlFile.deleteOnExit();
			// find the pdf file
			String pdfUrl = "";
			File pdfFile = FilesPdf.getEvaluationFile(new File(handbookRootPath), eval.getId());
			if (pdfFile != null) {
				pdfUrl = pdfFile.toURI().toString();
			}
			HTMLSummary.buildHtml(htmlFile, pdfUrl, eval, caseId);
			String htmlViewer = Settings.getString("viewer.html");
			// A configured viewer is run as a two-element command line (program, file path).
			// Otherwise the file URL is passed to openURL.
			if (htmlViewer != null && htmlViewer.length() > 0) {
				String[] commandLine = new String[2];
				commandLine[0] = htmlViewer;
				commandLine[1] = htmlFile.toString();
				Command command = new Command(commandLine);
				command.execute();
				String output = command.getOutput();
				// The viewer's output is logged at debug level and its error output at error
				// level, each only when non-empty.
				if (output.length() > 0) {
					logger.debug("Output: " + output);
				}
				String errorOutput = command.getErrorOutput();
				if (errorOutput.length() > 0) {
					logger.error("ErrorOutput: " + errorOutput);
				}
			} else {
				// For example, a temp file at /tmp/DICESummary123.html gives
				// file:/tmp/DICESummary123.html.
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
