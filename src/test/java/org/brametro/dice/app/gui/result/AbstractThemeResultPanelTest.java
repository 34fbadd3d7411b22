/*
 * Drives the real main window on the sample database through its three theme tabs. It runs
 * searches, reads the result tables and the status bar, uses the query history, the columns
 * chooser, row hiding, Save As, file and picture links and the toolbar viewers. One window is
 * shared by all tests: it is opened once per class, and before each test the result columns of
 * every tab are reset to those captured at start. Every Swing access goes through onEdt or
 * waitFor, so it runs on the event thread. Errors gathered in the shared error list fail the test
 * that caused them.
 */
package org.brametro.dice.app.gui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.brametro.dice.app.Dice;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceMainFrame;
import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.app.gui.search.QueryPanel;
import org.brametro.dice.app.gui.theme.crit.ImagePanel;
import org.brametro.dice.domain.crit.CritCalcFileLink;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.pics.CritEvalPicLink;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.SimpleColumnAccessor;
import org.brametro.dice.domain.search.TextCriteria;
import org.brametro.dice.domain.search.TextOperator;
import org.brametro.dice.schema.CritSchema;
import org.brametro.settings.Settings;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): searches and results in the three theme tabs of the main
 * window, on the sample database.
 */
public class AbstractThemeResultPanelTest {

	/**
	 * Tab indexes in the main window's tabbed pane, in the order the tabs are added.
	 */
	private static final int CRIT = 0;
	private static final int ALARM = 1;
	private static final int FUND = 2;

	/**
	 * Holds the temporary home and plugins folders and the files written by the Save As and viewer
	 * tests; JUnit deletes it after the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The user.home value before the class, put back when the window is closed.
	 */
	private static String userHome;
	private static File dataRoot;
	private static DiceMainFrame frame;
	/**
	 * The same list object as SampleGuiSupport.ERRORS, so the after-method sees whatever was
	 * recorded there during a test.
	 */
	private static final List<Throwable> errors = SampleGuiSupport.ERRORS;
	/** The result columns of each tab on a fresh start (none stored), by tab index */
	private static final List<List<ColumnsChooserColumns>> startColumns = new ArrayList<List<ColumnsChooserColumns>>();

	/**
	 * The main window on the sample database (the current connection, opened unless another test
	 * did), with the settings and the search history in a temporary home folder.
	 */
	@BeforeClass
	public static void openMainWindow() throws Exception {
		// Saved before sampleConnection is handed the temporary home folder.
		userHome = System.getProperty("user.home");
		SampleGuiSupport.sampleConnection(tmp.newFolder("home"));
		dataRoot = SampleGuiSupport.dataRoot();
		// An empty plugins folder is set before initialize, so the window is built with no plugin.
		System.setProperty("dice.plugins", tmp.newFolder("plugins").getAbsolutePath());
		Dice.pluginsManager.initialize();
		// The frame is built and shown on the event thread, and invokeAndWait returns only once it
		// is visible.
		SwingUtilities.invokeAndWait(() -> {
			frame = new DiceMainFrame();
			frame.setVisible(true);
		});
		for (int tab : new int[] { CRIT, ALARM, FUND }) {
			// Copied, so that later changes to a panel's columns cannot alter the snapshot. tab()
			// also selects each tab in turn, which leaves the last one selected.
			startColumns.add(new ArrayList<ColumnsChooserColumns>(tab(tab).getResultPanel().getResultColumns()));
		}
	}

	@AfterClass
	public static void closeMainWindow() throws Exception {
		// The window is disposed on the event thread before the properties are put back.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		System.clearProperty("dice.plugins");
		System.setProperty("user.home", userHome);
	}

	/**
	 * Each test starts with the result columns of a fresh start in every tab (the tests share the
	 * window).
	 */
	@Before
	public void clearErrorsAndResultColumns() throws Exception {
		// Cleared first, so that noError only reports throwables recorded during this test.
		errors.clear();
		for (int tab : new int[] { CRIT, ALARM, FUND }) {
			AbstractThemeResultPanel results = tab(tab).getResultPanel();
			onEdt(() -> {
				// The loop variable is captured by the lambda; each tab gets back the list
				// captured at start.
				results.setResultColumns(startColumns.get(tab));
				return null;
			});
		}
	}

	@After
	public void noError() {
		// A copy is compared, so a failure message lists the recorded throwables themselves.
		assertEquals(Collections.<Throwable> emptyList(), new ArrayList<Throwable>(errors));
	}

	// ////////////////////////////////////////////////////////////
	// Helpers

	private static <T> T onEdt(Callable<T> c) throws Exception {
		// invokeAndWait throws when called from the event thread, so a callable already on it is
		// run directly.
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		// Checked exceptions thrown by the callable are carried back and rethrown on the calling
		// thread. Errors such as a failed assertion instead reach the caller wrapped by
		// invokeAndWait.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Depth-first and pre-order: the component itself comes before its children, in getComponents
	 * order. An index into the result therefore counts components in tree order.
	 */
	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				result.addAll(find(k, type));
			}
		}
		return result;
	}

	/**
	 * Returns the first button in tree order whose text is exactly the given one; if there is
	 * none, the test fails with its text.
	 */
	private static AbstractButton button(Component c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/** Waits until the condition holds, checking it on the event thread. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms and fails after 20 seconds; the condition is always evaluated on the
		// event thread.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timeout waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The first showing dialog holding a component of the given type. */
	private static <T> T waitForDialog(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		// Only showing JDialogs are looked at, and the first one in Window.getWindows order that
		// contains the type wins. The first component of that type in its tree is kept.
		waitFor("a dialog with a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !find(w, type).isEmpty()) {
					found.set(find(w, type).get(0));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	private static AbstractThemePanel<?> tab(int index) throws Exception {
		return onEdt(() -> {
			// The first tabbed pane of the content pane is taken as the theme tabs. Selecting the
			// tab is a side effect that every caller relies on, so the panel is shown.
			JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class).get(0);
			tabs.setSelectedIndex(index);
			return (AbstractThemePanel<?>) tabs.getComponentAt(index);
		});
	}

	private static String statusBar() throws Exception {
		return onEdt(() -> {
			// Only the direct children of the content pane are scanned, and the first JLabel is
			// taken as the status bar; null when there is none.
			for (Component c : frame.getContentPane().getComponents()) {
				if (c instanceof JLabel) {
					return ((JLabel) c).getText();
				}
			}
			return null;
		});
	}

	/**
	 * A "contains" criterion on the TITLE column of the given table, for example ICBEVALS.TITLE
	 * containing "uranium".
	 */
	private static Criteria titleContains(String table, String text) {
		return new TextCriteria(new SimpleColumnAccessor(table + ".TITLE"), "title", "Title", TextOperator.CONTAIN, text,
				false);
	}

	/**
	 * Sets one criterion in the search panel, waits for its count in the status bar and clicks
	 * "Search !".
	 */
	private static void search(AbstractThemePanel<?> panel, Criteria criteria, String expectedCount) throws Exception {
		// The criteria are changed in any case (a count follows each change), and the status bar
		// is emptied first, so that the count shown is the one of these criteria.
		onEdt(() -> {
			// Without this reset, a count already shown with the expected text would let the wait
			// below pass before the new count arrives.
			frame.setStatusBarMessage(" ");
			panel.getSearchPanel().setCriteria(Collections.<Criteria> emptyList());
			panel.getSearchPanel().setCriteria(Collections.singletonList(criteria));
			return null;
		});
		// The text must match exactly, for example "3 Evaluations, 5 Cases" or "Nothing found".
		waitFor("the count " + expectedCount + " in the status bar", () -> expectedCount.equals(statusBar()));
		onEdt(() -> {
			button(panel.getSearchPanel(), "Search !").doClick();
			return null;
		});
	}

	/** The two tables of the result: the evaluations, then their cases. */
	private static JTable table(AbstractThemePanel<?> panel, int index) throws Exception {
		// Index 0 is the evaluations table and index 1 the cases table, by their tree order in the
		// result panel.
		return onEdt(() -> find(panel.getResultPanel(), JTable.class).get(index));
	}

	private static Set<String> firstColumn(JTable table) throws Exception {
		return onEdt(() -> {
			// A TreeSet sorts and drops duplicates, so row order does not matter; String.valueOf
			// turns a null cell into "null".
			Set<String> values = new TreeSet<String>();
			for (int r = 0; r < table.getRowCount(); r++) {
				values.add(String.valueOf(table.getValueAt(r, 0)));
			}
			return values;
		});
	}

	private static List<String> headers(JTable table) throws Exception {
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (int c = 0; c < table.getColumnCount(); c++) {
				names.add(table.getColumnName(c));
			}
			return names;
		});
	}

	// ////////////////////////////////////////////////////////////
	// Tests

	@Test
	public void searchWithOneCriterionShowsTheMatchingRowsAndTheCountInEachTab() throws Exception {
		AbstractThemePanel<?> crit = tab(CRIT);
		search(crit, titleContains("ICBEVALS", "uranium"), "3 Evaluations, 5 Cases");
		// After "Search !" the result panel replaces the search panel in the tab.
		assertTrue(onEdt(() -> crit.getResultPanel().isShowing()));
		assertEquals(new TreeSet<String>(Arrays.asList("HEU-MET-FAST-001", "LEU-COMP-THERM-001", "MIX-COMP-THERM-001")),
				firstColumn(table(crit, 0)));
		// Five case rows for three evaluations, matching the count the status bar showed before
		// the search.
		assertEquals(5, onEdt(() -> table(crit, 1).getRowCount()).intValue());

		AbstractThemePanel<?> alarm = tab(ALARM);
		search(alarm, titleContains("ICBEVALS_ALARM", "californium"), "1 Evaluation, 2 Cases");
		assertEquals(Collections.singleton("ALARM-CF-PB-SHIELD-001"), firstColumn(table(alarm, 0)));

		AbstractThemePanel<?> fund = tab(FUND);
		search(fund, titleContains("ICBEVALS_FUND", "californium"), "1 Evaluation, 2 Cases");
		assertEquals(Collections.singleton("FUND-IPPE-CF-U235-FISS-001"), firstColumn(table(fund, 0)));
		assertEquals(2, onEdt(() -> table(fund, 1).getRowCount()).intValue());
	}

	@Test
	public void criterionMatchingNothingShowsNoRows() throws Exception {
		AbstractThemePanel<?> alarm = tab(ALARM);
		search(alarm, titleContains("ICBEVALS_ALARM", "xyzzy"), "Nothing found");
		assertTrue(onEdt(() -> alarm.getResultPanel().isShowing()));
		assertEquals(0, onEdt(() -> table(alarm, 0).getRowCount()).intValue());
		assertEquals(0, onEdt(() -> table(alarm, 1).getRowCount()).intValue());
	}

	@Test
	public void queryHistoryHoldsTheSearchAndGivesItsCriteriaBack() throws Exception {
		AbstractThemePanel<?> fund = tab(FUND);
		Criteria criteria = titleContains("ICBEVALS_FUND", "beryllium");
		search(fund, criteria, "1 Evaluation, 1 Case");
		// The history is the first combo box of the first QueryPanel inside the search panel.
		JComboBox history = onEdt(() -> find(find(fund.getSearchPanel(), QueryPanel.class).get(0), JComboBox.class).get(0));
		DiceQuery last = onEdt(() -> {
			for (int i = 0; i < history.getItemCount(); i++) {
				DiceQuery q = (DiceQuery) history.getItemAt(i);
				// Matching on the criteria list relies on Criteria equality, so a query carrying
				// an equal criterion is found even though it is a different object.
				if (q.getCriteriaList().equals(Collections.singletonList(criteria))) {
					return q;
				}
			}
			return null;
		});
		assertNotNull("the search is in the history", last);

		// Clear, then choose the search in the history: its criteria are back.
		onEdt(() -> {
			// The search panel is shown again, since the search left the result panel in front.
			fund.showSearchPanel();
			button(fund.getSearchPanel(), "Clear").doClick();
			return null;
		});
		assertTrue(onEdt(() -> fund.getSearchPanel().getCriteriaList().isEmpty()));
		onEdt(() -> {
			// Selecting the history entry is what puts its criteria back into the search panel.
			history.setSelectedItem(last);
			return null;
		});
		assertEquals(Collections.singletonList(criteria), onEdt(() -> fund.getSearchPanel().getCriteriaList()));
	}

	@Test
	public void choosingResultColumnsChangesTheTableColumns() throws Exception {
		AbstractThemePanel<?> alarm = tab(ALARM);
		search(alarm, titleContains("ICBEVALS_ALARM", "californium"), "1 Evaluation, 2 Cases");
		assertTrue(!headers(table(alarm, 1)).contains("Keyword"));

		// Check "Keyword" in the columns chooser and apply: the search is run again with it.
		ColumnsChooserPanel chooser = onEdt(() -> find(alarm.getResultPanel(), ColumnsChooserPanel.class).get(0));
		onEdt(() -> {
			// The current selection is copied and every "Keyword" child of every column group is
			// added, so the columns already shown stay.
			List<ColumnsChooserColumns> selected = new ArrayList<ColumnsChooserColumns>(chooser.getSelectedColumns());
			for (ColumnsChooserColumns group : alarm.getResultPanel().getColumns()) {
				for (ColumnsChooserColumns ccc : group.getChildren()) {
					if ("Keyword".equals(ccc.getLabel())) {
						selected.add(ccc);
					}
				}
			}
			chooser.setSelectedColumns(selected);
			button(chooser, "Apply").doClick();
			return null;
		});
		// Applying reruns the search with the new columns, so the cases table now has the extra
		// header while the same evaluation is found.
		assertTrue(headers(table(alarm, 1)).toString(), headers(table(alarm, 1)).contains("Keyword"));
		assertEquals(Collections.singleton("ALARM-CF-PB-SHIELD-001"), firstColumn(table(alarm, 0)));
		assertTrue(onEdt(() -> {
			for (ColumnsChooserColumns ccc : alarm.getResultPanel().getResultColumns()) {
				if ("Keyword".equals(ccc.getLabel())) {
					return true;
				}
			}
			return false;
		}));
		// The choice is kept for the next start.
		assertTrue(Settings.getString("results.selected_columns.alarm").contains("ICBKEYWORDS.KEYWORD"));
	}

	@Test
	public void removingEveryResultColumnKeepsTheIds() throws Exception {
		AbstractThemePanel<?> crit = tab(CRIT);
		onEdt(() -> {
			// Every result column is removed before the search, so only the columns the panel
			// always shows are left.
			crit.getResultPanel().removeResultColumns(crit.getResultPanel().getResultColumns());
			return null;
		});
		search(crit, titleContains("ICBEVALS", "bare sphere"), "1 Evaluation, 2 Cases");
		// The evaluation ids still fill the first column with no result column at all.
		assertEquals(Collections.singleton("HEU-MET-FAST-001"), firstColumn(table(crit, 0)));
	}

	@Test
	public void hiddenRowsLeaveBothTablesAndComeBack() throws Exception {
		AbstractThemePanel<?> crit = tab(CRIT);
		search(crit, titleContains("ICBEVALS", "uranium"), "3 Evaluations, 5 Cases");
		JTable evaluations = table(crit, 0);
		String hidden = onEdt(() -> {
			// Row 0 is selected and hidden through the table's own action, which is called with a
			// null event.
			String first = String.valueOf(evaluations.getValueAt(0, 0));
			evaluations.setRowSelectionInterval(0, 0);
			evaluations.getActionMap().get("hide_selected_rows").actionPerformed(null);
			return first;
		});
		// Three evaluations less the hidden one.
		assertEquals(2, firstColumn(evaluations).size());
		assertTrue(!firstColumn(evaluations).contains(hidden));
		// The cases of the hidden evaluation are hidden too.
		for (String caseId : firstColumn(table(crit, 1))) {
			// This check relies on the text of each case id starting with its evaluation id.
			assertTrue(caseId, !caseId.startsWith(hidden));
		}
		assertTrue(!onEdt(() -> crit.getResultPanel().isShowingAllRows()));

		onEdt(() -> {
			crit.getResultPanel().showAllRows();
			return null;
		});
		assertEquals(3, firstColumn(evaluations).size());
		assertEquals(5, onEdt(() -> table(crit, 1).getRowCount()).intValue());
	}

	@Test
	public void saveAsWritesTheTableAsDelimitedText() throws Exception {
		AbstractThemePanel<?> crit = tab(CRIT);
		// File > Save As... follows the panel shown in the selected tab
		JMenuItem saveAs = onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0));
		onEdt(() -> {
			crit.showSearchPanel();
			return null;
		});
		// With the search panel in front there is no table to save, so the item is disabled.
		assertFalse(onEdt(() -> saveAs.isEnabled()));
		search(crit, titleContains("ICBEVALS", "uranium"), "3 Evaluations, 5 Cases");
		JTable evaluations = table(crit, 0);
		File saved = new File(tmp.getRoot(), "evaluations.txt");

		// The menu action opens modal dialogs, so it is started later on the event thread. The
		// test thread stays free to find and answer those dialogs.
		SwingUtilities.invokeLater(() -> saveAs.doClick());
		JOptionPane whichTable = waitForDialog(JOptionPane.class);
		onEdt(() -> {
			// The input value picks the table, and setting the value closes the option dialog with
			// OK.
			whichTable.setInputValue("Left table");
			whichTable.setValue(JOptionPane.OK_OPTION);
			return null;
		});
		JFileChooser chooser = waitForDialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
			return null;
		});
		// A last message dialog follows the write and must be closed before the file is read.
		JOptionPane exported = waitForDialog(JOptionPane.class);
		onEdt(() -> {
			exported.setValue(JOptionPane.OK_OPTION);
			return null;
		});

		List<String> lines = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
		// One header line in the table's column order, then one line per evaluation: 1 + 3 = 4
		// lines.
		assertEquals(String.join("\t", headers(evaluations)), lines.get(0));
		assertEquals(4, lines.size());
		Set<String> ids = new TreeSet<String>();
		for (String line : lines.subList(1, lines.size())) {
			ids.add(line.split("\t")[0]);
		}
		assertEquals(firstColumn(evaluations), ids);
	}

	@Test
	public void calculationFileLinkOpensItsText() throws Exception {
		// No text viewer set: the text is shown in a window of the program.
		Settings.setString("viewer.txt", "");
		AbstractThemePanel<?> crit = tab(CRIT);
		AbstractThemeResultPanel results = crit.getResultPanel();
		onEdt(() -> {
			List<ColumnsChooserColumns> columns = new ArrayList<ColumnsChooserColumns>(results.getResultColumns());
			// Adds an "Input files" group of the code name and library columns, whose cells hold
			// the calculation file links.
			columns.add(results.multipleColumns(CritSchema.getInstance(), "Input files", "ICBINPUTS.CODENAME",
					"ICBINPUTS.LIBRARY"));
			results.setResultColumns(columns);
			return null;
		});
		search(crit, titleContains("ICBEVALS", "bare sphere"), "1 Evaluation, 2 Cases");

		// Double-click on the first input file link of the cases table, then "View as text".
		JTable cases = table(crit, 1);
		CritCalcFileLink link = onEdt(() -> {
			for (int r = 0; r < cases.getRowCount(); r++) {
				for (int c = 0; c < cases.getColumnCount(); c++) {
					if (cases.getValueAt(r, c) instanceof CritCalcFileLink) {
						Rectangle cell = cases.getCellRect(r, c, true);
						// A double click (click count 2) at 2 pixels inside the cell. It is queued
						// with invokeLater because the option dialog it opens is modal and would
						// otherwise block this onEdt call.
						SwingUtilities.invokeLater(() -> cases.dispatchEvent(new MouseEvent(cases, MouseEvent.MOUSE_CLICKED,
								System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false)));
						return (CritCalcFileLink) cases.getValueAt(r, c);
					}
				}
			}
			return null;
		});
		assertNotNull("an input file link", link);
		JOptionPane viewOrSave = waitForDialog(JOptionPane.class);
		onEdt(() -> {
			viewOrSave.setValue("View as text");
			return null;
		});

		CritCaseId caseId = link.getValue().getCaseId();
		String code = link.getValue().getCalcId().getCodeName().getDescr();
		// Expected file name, for example case 1 of HEU-MET-FAST-001 with KENO gives
		// input/HEU-MET-FAST-001-001_KENO_ABBN93.inp. Any other code gives the _ENDFB71 suffix.
		// The "-00" prefix fits one-digit case numbers only.
		File input = new File(dataRoot, "input/" + caseId.getEvalId() + "-00" + caseId.getNumber() + "_" + code
				+ ("KENO".equals(code) ? "_ABBN93.inp" : "_ENDFB71.inp"));
		String expected = new String(Files.readAllBytes(input.toPath()), StandardCharsets.UTF_8);
		AtomicReference<JTextArea> text = new AtomicReference<JTextArea>();
		waitFor("the text window of the input file", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && "Input file".equals(((JFrame) w).getTitle())) {
					text.set(find(w, JTextArea.class).get(0));
					return true;
				}
			}
			return false;
		});
		// Both texts are trimmed, so line ends at the start or end do not count.
		assertEquals(expected.trim(), onEdt(() -> text.get().getText()).trim());
		onEdt(() -> {
			// The text window is disposed so it does not stay open for the next tests.
			SwingUtilities.getWindowAncestor(text.get()).dispose();
			return null;
		});
	}

	@Test
	public void pictureLinkOpensThePicture() throws Exception {
		AbstractThemePanel<?> crit = tab(CRIT);
		AbstractThemeResultPanel results = crit.getResultPanel();
		onEdt(() -> {
			List<ColumnsChooserColumns> columns = new ArrayList<ColumnsChooserColumns>(results.getResultColumns());
			// Adds a "Pictures" group whose cells hold picture links.
			columns.add(results.multipleColumns(CritSchema.getInstance(), "Pictures", "ICBPICS.IDX", "ICBPICS.FMT"));
			results.setResultColumns(columns);
			return null;
		});
		search(crit, titleContains("ICBEVALS", "bare sphere"), "1 Evaluation, 2 Cases");

		JTable table = table(crit, 1);
		CritEvalPicLink link = onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					if (table.getValueAt(r, c) instanceof CritEvalPicLink) {
						Rectangle cell = table.getCellRect(r, c, true);
						// Unlike the input-file link, the click here is dispatched at once, inside
						// this onEdt call.
						table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
								cell.x + 2, cell.y + 2, 2, false));
						return (CritEvalPicLink) table.getValueAt(r, c);
					}
				}
			}
			return null;
		});
		assertNotNull("a picture link", link);
		AtomicReference<Window> viewer = new AtomicReference<Window>();
		waitFor("the picture window", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing()
						&& ((JFrame) w).getTitle().startsWith(link.getValue().toGUIString())) {
					viewer.set(w);
					return true;
				}
			}
			return false;
		});
		assertEquals(1, onEdt(() -> find(viewer.get(), ImagePanel.class).size()).intValue());
		onEdt(() -> {
			viewer.get().dispose();
			return null;
		});
	}

	@Test
	public void toolbarOpensThePdfTheSummaryAndTheBalanceFileThroughTheViewers() throws Exception {
		File opened = new File(tmp.getRoot(), "opened.txt");
		File viewer = new File(tmp.getRoot(), "viewer.sh");
		// The viewer script appends its first argument, the path it is given, as one line of
		// opened.txt. This needs a shell and executable files.
		Files.write(viewer.toPath(), ("#!/bin/sh\necho \"$1\" >> '" + opened.getAbsolutePath() + "'\n").getBytes(
				StandardCharsets.UTF_8));
		assertTrue(viewer.setExecutable(true));
		Settings.setString("viewer.pdf", viewer.getAbsolutePath());
		Settings.setString("viewer.txt", viewer.getAbsolutePath());
		Settings.setString("viewer.html", viewer.getAbsolutePath());
		// The handbook and balance roots point into the sample data, where the expected files are.
		Settings.setString("handbook.root", new File(dataRoot, "handbook").getAbsolutePath());
		Settings.setString("balance.root", new File(dataRoot, "detailed_balance").getAbsolutePath());

		AbstractThemePanel<?> crit = tab(CRIT);
		search(crit, titleContains("ICBEVALS", "bare sphere"), "1 Evaluation, 2 Cases");
		JTable cases = table(crit, 1);
		onEdt(() -> {
			// Evaluation row 0 is selected for PDF and HTML. For Balance, the cases row whose case
			// number is 1 is selected.
			table(crit, 0).setRowSelectionInterval(0, 0);
			button(crit.getResultPanel(), "PDF").doClick();
			button(crit.getResultPanel(), "HTML").doClick();
			for (int r = 0; r < cases.getRowCount(); r++) {
				for (int c = 0; c < cases.getColumnCount(); c++) {
					Object v = cases.getValueAt(r, c);
					if (v instanceof CritCaseId && ((CritCaseId) v).getNumber() == 1) {
						cases.setRowSelectionInterval(r, r);
					}
				}
			}
			button(crit.getResultPanel(), "Balance").doClick();
			return null;
		});
		// Each viewer runs in a process of its own, which the program does not wait for: the lines
		// come as the viewers run, in any order.
		List<String> lines = new ArrayList<String>();
		// Reads opened.txt every 50 ms until three lines are there or 10 seconds have passed; the
		// file only exists once a viewer has run.
		for (long end = System.currentTimeMillis() + 10000; lines.size() < 3 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			if (opened.exists()) {
				lines = Files.readAllLines(opened.toPath(), StandardCharsets.UTF_8);
			}
		}
		assertEquals(3, lines.size());
		// Sorted by ending: the .pdf path first, then the .html one, then the balance file.
		Collections.sort(lines, Comparator.comparing((String l) -> l.endsWith(".pdf") ? 0 : l.endsWith(".html") ? 1 : 2));
		assertTrue(lines.get(0), lines.get(0).endsWith("VOLUME II" + File.separator + "HMF001" + File.separator + "Hmf001.pdf"));
		assertTrue(lines.get(0), new File(lines.get(0)).isFile());
		// The HTML path is a summary file written for the viewer, and its text is checked for the
		// evaluation title.
		String summary = new String(Files.readAllBytes(new File(lines.get(1)).toPath()), StandardCharsets.UTF_8);
		assertTrue(summary, summary.contains("Bare sphere of highly enriched uranium metal"));
		assertTrue(lines.get(2), lines.get(2).endsWith("HEU" + File.separator + "HMF001.001"));
		assertTrue(lines.get(2), new File(lines.get(2)).isFile());
	}
}
