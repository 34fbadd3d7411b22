/*
 * Builds the result side of a theme tab: the user picks result columns in a chooser, and they are
 * stored per theme in the settings and announced by a property change. A query result is copied,
 * then wrapped in grouping, pivot and count decorators in that order, and its visible rows feed a
 * two-table hierarchical view and a chart. Views are cards switched by toggle buttons, and the
 * last card and the table split orientation are restored from the settings and saved back on every
 * change. Components are created lazily by their getters, so the order of calls in initialize
 * decides what exists first.
 */
package org.brametro.dice.app.gui.result;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.SettingsKeys;
import org.brametro.dice.app.gui.AbstractThemePanel;
import org.brametro.dice.app.gui.DiceQueryResultTableModel;
import org.brametro.dice.app.gui.theme.crit.CritEvalPicViewer;
import org.brametro.dice.app.gui.theme.crit.DICEFilesHelper;
import org.brametro.dice.domain.crit.CritCalcFileLink;
import org.brametro.dice.domain.crit.pics.CritEvalPicLink;
import org.brametro.dice.domain.search.AbstractDiceQueryResult;
import org.brametro.dice.domain.search.CountDiceQueryResult;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.GroupedDiceQueryResult;
import org.brametro.dice.domain.search.PivotColumn;
import org.brametro.dice.domain.search.PivotColumnSet;
import org.brametro.dice.domain.search.PivotDiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.handbook.domain.FileLink;
import org.brametro.settings.Settings;
import org.brametro.tools.ClipboardRenderer;
import org.brametro.tools.table.TableModelHierachical;

/**
 * Result side of a theme tab. It holds the result views (the hierarchical table, the chart and
 * the theme's custom views, one card each, chosen on its tool bar), the result columns chooser,
 * and the result columns themselves, which the next search retrieves.
 * <p>
 * A query result is transformed before it is shown: the columns of {@link #getColumnsToGroup()}
 * are grouped, those of {@link #getColumnsToPivot()} pivoted, and a count column is added for each
 * set of {@link #getColumnsCountDistinct()}. The table view shows in its first table the columns
 * of the root table (and the counts), in its second table the columns of the joined tables.
 * <p>
 * Subclasses give the columns, the transformations, the custom views and the tool bar actions of
 * their theme.
 */
public abstract class AbstractThemeResultPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(AbstractThemeResultPanel.class);

	/**
	 * A view of the result that the theme adds to the table and the chart, shown as one more card.
	 */
	public static class CustomView {
		private final Component view;
		private final String cardName;
		private final String label;

		/**
		 * @param view the component shown
		 * @param cardName its card name, unique in the panel
		 * @param label the label of its tool bar button
		 */
		public CustomView(Component view, String cardName, String label) {
			this.view = view;
			this.cardName = cardName;
			this.label = label;
		}

		public Component getView() {
			return view;
		}

		public String getCardName() {
			return cardName;
		}

		public String getLabel() {
			return label;
		}
	}

	/** Bound property fired when the result columns change */
	public static final String PROPERTY_RESULT_COLUMNS = "resultColumns";

	/**
	 * Card names under which the built-in views are added to the card panel and keyed in
	 * viewButtons; custom views need other names.
	 */
	private static final String CARD_TABLE = "Table";
	private static final String CARD_PLOT = "Plot";

	/** Separator of the column ids stored in the settings */
	private static final String SETTINGS_COLUMNS_SEPARATOR = ";";

	/** Format of the evaluation dates, e.g. 2013-09-30 */
	protected final DateFormat formatEvalDates = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/** Format of fractions shown as percents, e.g. 0.95 as 95.0% */
	protected final DecimalFormat formatPercent = new DecimalFormat("##0.0%", new DecimalFormatSymbols(Locale.US));

	private final AbstractThemePanel<?> parentPanel;

	/**
	 * Loaded on first use by getColumnLabels from the theme's resource and kept for the life of
	 * the panel; empty when the theme gives no resource.
	 */
	private Properties columnLabels;

	/**
	 * Chooser entries the next search retrieves; restored from the settings in the constructor and
	 * replaced as a whole by setResultColumns.
	 */
	private List<ColumnsChooserColumns> resultColumns;

	/** Columns of the transformed result, and its rows (all of them, and those not hidden) */
	private List<Column> shownColumns = new ArrayList<Column>();
	/**
	 * allRows keeps every row of the last transformed result; visibleRows is a subset in the same
	 * order, which hideRows shrinks and showAllRows resets, and isShowingAllRows compares their
	 * sizes.
	 */
	private List<Map<Column, Comparable>> allRows = new ArrayList<Map<Column, Comparable>>();
	private List<Map<Column, Comparable>> visibleRows = new ArrayList<Map<Column, Comparable>>();
	/** Labels of the count columns added to the result, by column */
	private final Map<Column, String> countColumnsLabels = new HashMap<Column, String>();

	private JToolBar jToolBar;
	private JSplitPane jSplitPane;
	private ColumnsChooserPanel columnsChooserPanel;
	private JPanel jPanelViews;
	private CardLayout cardLayoutViews;
	private JResultViewHierarchical jResultViewHierarchical;
	private JResultViewPlot jResultViewPlot;
	private List<CustomView> customViews;
	/**
	 * Card name to toggle button, in insertion order, filled while the tool bar is built;
	 * initialize restores a stored card only when its name is found here.
	 */
	private final Map<String, JToggleButton> viewButtons = new LinkedHashMap<String, JToggleButton>();
	/**
	 * Name of the card last passed to showView; getCurrentView maps it back to a component for
	 * Save As.
	 */
	private String currentCard = CARD_TABLE;
	/**
	 * Starts side by side; initialize switches it to vertical when the settings say so, and
	 * onSplitOrientation toggles it.
	 */
	private int splitOrientation = JSplitPane.HORIZONTAL_SPLIT;
	private Action actionNewSearch;
	private Action actionSplitOrientation;
	private Action actionSaveAs;

	/**
	 * @param parentPanel the theme panel holding this panel and its search panel
	 */
	public AbstractThemeResultPanel(AbstractThemePanel<?> parentPanel) {
		super();
		this.parentPanel = parentPanel;
		// The result columns must be known before the chooser is built, which shows them checked.
		this.resultColumns = restoreResultColumns();
		initialize();
	}

	private void initialize() {
		try {
			setLayout(new BorderLayout());
			// The tool bar is built first, which creates the view buttons showView needs;
			// addViewButton adds to the jToolBar field, which is assigned before any button is
			// added.
			add(getJToolBar(), BorderLayout.NORTH);
			add(getJSplitPane(), BorderLayout.CENTER);
			getColumnsChooserPanel().setSelectedColumns(resultColumns);

			String orientation = Settings.getString(SettingsKeys.LAST_RESULT_VIEW_SPLIT_ORIENTATION);
			// The setting holds the int constant as text, written by onSplitOrientation; any other
			// value, including a missing one, leaves the horizontal default.
			if (String.valueOf(JSplitPane.VERTICAL_SPLIT).equals(orientation)) {
				splitOrientation = JSplitPane.VERTICAL_SPLIT;
				getJResultViewHierarchical().setSplitOrientation(splitOrientation);
			}
			String card = Settings.getString(SettingsKeys.LAST_RESULT_VIEW_CARD);
			// A stored name with no button falls back to the table card, since showView looks the
			// button up without a check.
			showView(viewButtons.containsKey(card) ? card : CARD_TABLE);
			refreshJToolbarResultViewsActions();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	// ////////////////////////////////////////////////////////////
	// Theme specific parts

	/**
	 * @return the id of the theme in the settings keys, e.g. "crit"
	 */
	protected abstract String getSettingsId();

	/**
	 * @return the labels of the columns, a properties file with the keys TABLE.COLUMN
	 */
	protected abstract URL getColumnLabelsResourceURL();

	/**
	 * @return the columns the user can choose, in groups
	 */
	public abstract List<ColumnsChooserColumns> getColumns();

	/**
	 * @return the result columns before the user chose any
	 */
	protected abstract List<ColumnsChooserColumns> initialResultColumns();

	/**
	 * @return the columns whose values are gathered in one cell per row
	 */
	protected abstract List<Column> getColumnsToGroup();

	/**
	 * @return the columns turned into one column per value of their pivot column
	 */
	protected abstract List<PivotColumnSet> getColumnsToPivot();

	/**
	 * @return the sets of columns whose distinct values are counted, one count column per set; may
	 *         be null
	 */
	protected abstract List<Set<Column>> getColumnsCountDistinct();

	/**
	 * @return the adapter applied to the counted values, may be null
	 */
	protected abstract CountDiceQueryResult.ColumnsCountAdapter getColumnsCountAdapter();

	/**
	 * @return the column whose values group the counts
	 */
	protected abstract Column getColumnCountGroupBy();

	/**
	 * @return the views the theme adds to the table and the chart
	 */
	protected abstract List<CustomView> getCustomViews();

	/**
	 * @return the actions of the theme shown on the tool bar
	 */
	public abstract List<Action> getJToolbarResultViewsActions();

	/**
	 * Enables the tool bar actions of the theme according to the columns shown.
	 */
	public abstract void refreshJToolbarResultViewsActions();

	/**
	 * Renderers used by the table views for values of the given classes, besides the common ones.
	 * 
	 * @return an empty map; subclasses may add theirs
	 */
	public Map<Class, TableCellRenderer> getCustomTableRenderers() {
		// A new map on every call, so the caller may fill it.
		return new HashMap<Class, TableCellRenderer>();
	}

	/**
	 * Clipboard renderers used by the table views for values of the given classes, besides the
	 * common ones.
	 * 
	 * @return an empty map; subclasses may add theirs
	 */
	public Map<Class, ClipboardRenderer> getCustomClipboardRenderers() {
		return new HashMap<Class, ClipboardRenderer>();
	}

	// ////////////////////////////////////////////////////////////
	// Columns chooser entries

	/**
	 * @return a chooser entry of one column, labelled with the column label
	 */
	protected ColumnsChooserColumns singleColumn(Schema schema, String columnPath) {
		return singleColumn(schema, columnPath, null);
	}

	/**
	 * @return a chooser entry of one column shown with the format, labelled with the column label
	 */
	protected ColumnsChooserColumns singleColumn(Schema schema, String columnPath, Format format) {
		// The label is looked up by the path in the theme's labels, falling back to the path
		// itself; the entry is not always selected.
		return new ColumnsChooserColumns(getColumnLabel(columnPath), false, schema.getColumn(columnPath), format);
	}

	/**
	 * @return a chooser entry of several columns
	 */
	protected ColumnsChooserColumns multipleColumns(Schema schema, String label, String... columnPaths) {
		return multipleColumns(schema, label, columnPaths, null);
	}

	/**
	 * @param formats one per column, null entries for none; or null for no format at all
	 * @return a chooser entry of several columns shown with the formats
	 */
	protected ColumnsChooserColumns multipleColumns(Schema schema, String label, String[] columnPaths, Format[] formats) {
		// A null formats array is passed on as it is; a null entry in it means that column gets no
		// format from getFormat.
		return new ColumnsChooserColumns(label, false, getColumns(schema, columnPaths), formats);
	}

	/**
	 * @return a chooser entry of several columns that the user cannot unselect
	 */
	protected ColumnsChooserColumns alwaysSelectedMultipleColumns(Schema schema, String label, String... columnPaths) {
		// The true flag keeps this entry in removeResultColumns and makes restoreResultColumns put
		// it first when it is missing.
		return new ColumnsChooserColumns(label, true, getColumns(schema, columnPaths), null);
	}

	private static Column[] getColumns(Schema schema, String[] columnPaths) {
		Column[] result = new Column[columnPaths.length];
		for (int i = 0; i < columnPaths.length; i++) {
			// Each path is resolved by the schema, and the array keeps the order of the paths, so
			// formats given by index line up with it.
			result[i] = schema.getColumn(columnPaths[i]);
		}
		return result;
	}

	// ////////////////////////////////////////////////////////////
	// Labels

	private Properties getColumnLabels() {
		// Loaded once; a missing resource leaves an empty set so every label falls back to its
		// path, while a resource that cannot be read throws.
		if (columnLabels == null) {
			columnLabels = new Properties();
			URL url = getColumnLabelsResourceURL();
			if (url == null) {
				logger.warn("No column labels for " + getClass().getName());
			} else {
				try {
					InputStream is = url.openStream();
					try {
						columnLabels.load(is);
					} finally {
						// Closed in finally so the stream is released even when load fails.
						is.close();
					}
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read column labels " + url, e);
				}
			}
		}
		return columnLabels;
	}

	/**
	 * @param columnPath TABLE.COLUMN
	 * @return the label of the column, or the path when it has none
	 */
	protected String getColumnLabel(String columnPath) {
		return getColumnLabels().getProperty(columnPath, columnPath);
	}

	/**
	 * @return the header of a result column
	 */
	private String getColumnLabel(Column column) {
		// A pivot column is headed by its pivoted column's label, a space, and the value
		// PivotColumn.getPivotedValue takes from its id, e.g. a label Keff and a value A give
		// "Keff A".
		if (column instanceof PivotColumn) {
			PivotColumn pivotColumn = (PivotColumn) column;
			return getColumnLabel(pivotColumn.getPivotedColumn()) + " "
					+ PivotColumn.getPivotedValue(pivotColumn.getId());
		}
		// Checked before the table path, so a count column gets the label setQueryResult recorded
		// for it.
		if (countColumnsLabels.containsKey(column)) {
			return countColumnsLabels.get(column);
		}
		// A column outside any table is headed by its bare id.
		if (column.getTable() == null) {
			return column.getId();
		}
		// The key is the table id, a dot and the column id, the same TABLE.COLUMN form
		// getColumnLabel(String) looks up.
		return getColumnLabel(column.getTable().getId() + "." + column.getId());
	}

	// ////////////////////////////////////////////////////////////
	// Result columns

	/**
	 * @return the columns the next search retrieves, not null
	 */
	public List<ColumnsChooserColumns> getResultColumns() {
		// The field itself, not a copy.
		return resultColumns;
	}

	/**
	 * Sets the columns the next search retrieves, checks them in the chooser, stores them in the
	 * settings and fires the "resultColumns" property change.
	 */
	public void setResultColumns(List<ColumnsChooserColumns> newResultColumns) {
		List<ColumnsChooserColumns> oldResultColumns = this.resultColumns;
		// A copy, so later changes to the caller's list leave the result columns alone; the old
		// list is kept for the event.
		this.resultColumns = new ArrayList<ColumnsChooserColumns>(newResultColumns);
		// The chooser is updated, then the settings written, then the event fired, so listeners
		// find the settings already saved.
		getColumnsChooserPanel().setSelectedColumns(this.resultColumns);
		storeResultColumns();
		firePropertyChange(PROPERTY_RESULT_COLUMNS, oldResultColumns, this.resultColumns);
	}

	/**
	 * Removes columns from the result columns; the always selected ones stay.
	 */
	public void removeResultColumns(List<ColumnsChooserColumns> columnsToRemove) {
		List<ColumnsChooserColumns> newResultColumns = new ArrayList<ColumnsChooserColumns>();
		for (ColumnsChooserColumns ccc : resultColumns) {
			// Entries are matched with contains, so by their equality; an always selected entry
			// stays even when it is asked to be removed.
			if (ccc.isAlwaysSelected() || !columnsToRemove.contains(ccc)) {
				newResultColumns.add(ccc);
			}
		}
		setResultColumns(newResultColumns);
	}

	private String getResultColumnsSettingsKey() {
		return SettingsKeys.PREFIX_RESULTS_SELECTED_COLUMNS + getSettingsId();
	}

	private void storeResultColumns() {
		StringBuilder sb = new StringBuilder();
		for (ColumnsChooserColumns ccc : resultColumns) {
			if (sb.length() > 0) {
				sb.append(SETTINGS_COLUMNS_SEPARATOR);
			}
			// Ids are joined by the separator, e.g. entries a and b stored as "a;b", which
			// restoreResultColumns splits again.
			sb.append(ccc.getId());
		}
		Settings.setString(getResultColumnsSettingsKey(), sb.toString());
	}

	/**
	 * The columns stored in the settings that are still offered by the chooser, with the always
	 * selected ones; the initial columns when none is stored. Both are given as the chooser's
	 * entries, which carry the always selected flag.
	 */
	private List<ColumnsChooserColumns> restoreResultColumns() {
		String stored = Settings.getString(getResultColumnsSettingsKey());
		// The chooser tree flattened into id to entry; a later entry with the same id replaces an
		// earlier one in the map.
		Map<String, ColumnsChooserColumns> offered = new LinkedHashMap<String, ColumnsChooserColumns>();
		collectColumns(getColumns(), offered);
		List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
		for (String id : stored.split(SETTINGS_COLUMNS_SEPARATOR)) {
			ColumnsChooserColumns ccc = offered.get(id);
			// Stored ids no longer offered are dropped and a repeated id is added once, so the
			// stored order is otherwise kept.
			if (ccc != null && !result.contains(ccc)) {
				result.add(ccc);
			}
		}
		if (result.isEmpty()) {
			for (ColumnsChooserColumns ccc : initialResultColumns()) {
				// An initial entry is swapped for the chooser's own entry with the same id when
				// there is one, so the list holds the chooser's instances and flags.
				result.add(offered.containsKey(ccc.getId()) ? offered.get(ccc.getId()) : ccc);
			}
		}
		for (ColumnsChooserColumns ccc : offered.values()) {
			if (ccc.isAlwaysSelected() && !result.contains(ccc)) {
				// Each missing always-selected entry is put at the front, so with X then Y both
				// missing the list starts Y, X.
				result.add(0, ccc);
			}
		}
		return result;
	}

	private static void collectColumns(List<ColumnsChooserColumns> columns, Map<String, ColumnsChooserColumns> result) {
		for (ColumnsChooserColumns ccc : columns) {
			// Group entries with no columns are not offered themselves, but their children are
			// still walked.
			if (!ccc.getColumnsIds().isEmpty()) {
				result.put(ccc.getId(), ccc);
			}
			collectColumns(ccc.getChildren(), result);
		}
	}

	// ////////////////////////////////////////////////////////////
	// Query result

	/**
	 * Shows a query result in the views: the result is transformed (grouped, pivoted, counted) and
	 * all its rows are shown.
	 */
	public void setQueryResult(DiceQueryResult queryResult) {
		// A copy, so that the transformations leave the given result as it is.
		AbstractDiceQueryResult copy = new AbstractDiceQueryResult(new ArrayList<Column>(queryResult.getColumns()));
		// Each row map is copied as well as the list; copying the list alone would share the row
		// maps with the caller.
		for (Map<Column, Comparable> row : queryResult.getRows()) {
			copy.addRow(new HashMap<Column, Comparable>(row));
		}
		DiceQueryResult result = copy;
		// Decorators are stacked, each wrapping the previous result, so grouping comes first,
		// pivots see grouped rows and counts see pivoted ones.
		for (Column column : getColumnsToGroup()) {
			result = new GroupedDiceQueryResult(result, column);
		}
		for (PivotColumnSet pivotColumnSet : getColumnsToPivot()) {
			result = new PivotDiceQueryResult(result, pivotColumnSet);
		}
		// Cleared before counting, so labels of an earlier result's counts do not head this
		// result's columns.
		countColumnsLabels.clear();
		List<Set<Column>> columnsCountDistinct = getColumnsCountDistinct();
		if (columnsCountDistinct != null) {
			for (Set<Column> columnsToCount : columnsCountDistinct) {
				StringBuilder id = new StringBuilder("NB");
				List<String> labels = new ArrayList<String>();
				for (Column c : columnsToCount) {
					// The count id is NB followed by an underscore and the id of each counted
					// column, in the set's iteration order, e.g. columns A and B give NB_A_B.
					id.append('_').append(c.getId());
					labels.add(getColumnLabel(c));
				}
				// Sorted so the default header does not depend on the set's order, e.g. labels
				// Eval and Case give "Nb of Case, Eval".
				Collections.sort(labels);
				result = new CountDiceQueryResult(result, id.toString(), columnsToCount, getColumnCountGroupBy(),
						getColumnsCountAdapter());
				// The theme's labels may name what the count counts by its id, e.g. subcases counted
				// by their case through the adapter.
				countColumnsLabels.put(new Column(id.toString(), "int", null, Integer.class), getColumnLabels()
						.getProperty(id.toString(), "Nb of " + joinLabels(labels)));
			}
		}
		// All three lists are replaced, so rows hidden in an earlier result are not carried over.
		shownColumns = new ArrayList<Column>(result.getColumns());
		allRows = new ArrayList<Map<Column, Comparable>>(result.getRows());
		visibleRows = new ArrayList<Map<Column, Comparable>>(allRows);
		refreshViews();
	}

	private static String joinLabels(List<String> labels) {
		StringBuilder sb = new StringBuilder();
		for (String label : labels) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(label);
		}
		return sb.toString();
	}

	/**
	 * Hides rows of the result.
	 * 
	 * @param modelRows indexes of the rows among the rows shown
	 */
	public void hideRows(int[] modelRows) {
		Set<Integer> toHide = new HashSet<Integer>();
		// The indexes refer to visibleRows, not allRows, so a second hide works on what is shown;
		// duplicates collapse in the set and indexes out of range match no row.
		for (int row : modelRows) {
			toHide.add(row);
		}
		List<Map<Column, Comparable>> newVisibleRows = new ArrayList<Map<Column, Comparable>>();
		for (int i = 0; i < visibleRows.size(); i++) {
			if (!toHide.contains(i)) {
				newVisibleRows.add(visibleRows.get(i));
			}
		}
		visibleRows = newVisibleRows;
		refreshViews();
	}

	/**
	 * Shows again the hidden rows.
	 */
	public void showAllRows() {
		visibleRows = new ArrayList<Map<Column, Comparable>>(allRows);
		refreshViews();
	}

	/**
	 * Compares sizes only, so a hide whose indexes matched no row still counts as showing all
	 * rows.
	 */
	public boolean isShowingAllRows() {
		return visibleRows.size() == allRows.size();
	}

	private void refreshViews() {
		// The model is rebuilt from the visible rows on every change; the row maps themselves are
		// shared with allRows.
		AbstractDiceQueryResult shown = new AbstractDiceQueryResult(shownColumns);
		for (Map<Column, Comparable> row : visibleRows) {
			shown.addRow(row);
		}
		List<String> labels = new ArrayList<String>();
		List<Format> formats = new ArrayList<Format>();
		List<Integer> columns1 = new ArrayList<Integer>();
		List<Integer> columns2 = new ArrayList<Integer>();
		for (int i = 0; i < shownColumns.size(); i++) {
			Column column = shownColumns.get(i);
			labels.add(getColumnLabel(column));
			formats.add(getFormat(column));
			// The first table holds the root table columns and the counts, the second the columns of
			// the joined tables.
			if (column.getTable() == null || column.getTable().getParentTable() == null) {
				columns1.add(i);
			} else {
				columns2.add(i);
			}
		}
		// Both hierarchical models wrap the same main model, each with the indexes of its own
		// columns, and the formats are picked with the same indexes so they line up.
		DiceQueryResultTableModel mainModel = new DiceQueryResultTableModel(shown, labels, shownColumns);
		TableModelHierachical model1 = new TableModelHierachical(mainModel, toArray(columns1));
		TableModelHierachical model2 = new TableModelHierachical(mainModel, toArray(columns2));
		getJResultViewHierarchical().setQueryResult(model1, select(formats, columns1), model2,
				select(formats, columns2));
		// The chart gets all shown columns and all formats, not the split.
		getJResultViewPlot().setQueryResult(mainModel, formats);
		// The theme's actions are refreshed after every change of what is shown, hidden rows
		// included.
		refreshJToolbarResultViewsActions();
	}

	private static int[] toArray(List<Integer> list) {
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	private static List<Format> select(List<Format> formats, List<Integer> indexes) {
		List<Format> result = new ArrayList<Format>();
		for (int i : indexes) {
			result.add(formats.get(i));
		}
		return result;
	}

	/**
	 * @return the format that the result columns give to the column (a pivot column takes the one
	 *         of its pivoted column), or null
	 */
	private Format getFormat(Column column) {
		// The first result entry holding the column with a non-null format wins; a column in no
		// entry, such as a count column, gets no format.
		Column formatted = (column instanceof PivotColumn) ? ((PivotColumn) column).getPivotedColumn() : column;
		for (ColumnsChooserColumns ccc : resultColumns) {
			List<Column> ids = ccc.getColumnsIds();
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i).equals(formatted) && ccc.getFormaters().get(i) != null) {
					return ccc.getFormaters().get(i);
				}
			}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////
	// Selection

	/**
	 * @return the selected values of the given class in the table view
	 */
	public List<Object> getSelectedObjects(Class<?> clazz) {
		return getJResultViewHierarchical().getSelectedObject(clazz);
	}

	/**
	 * @return true when the table view shows a column of the given class
	 */
	public boolean hasColumnClass(Class<?> clazz) {
		return getJResultViewHierarchical().hasColumnClass(clazz);
	}

	/**
	 * @return the values of the given class in the selected rows of the table, row by row
	 */
	public static List<Object> getSelectedObjects(JTable table, Class<?> clazz) {
		List<Object> result = new ArrayList<Object>();
		int[] rows = table.getSelectedRows();
		for (int row : rows) {
			// Every column of each selected row is scanned, so a row holding two matching values
			// adds both, in column order.
			for (int c = 0; c < table.getColumnCount(); c++) {
				Object value = table.getValueAt(row, c);
				if (clazz.isInstance(value)) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * @return true when a column of the table holds values of the given class
	 */
	public static boolean hasColumnClass(JTable table, Class<?> clazz) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			// isAssignableFrom, so a column whose class is a subclass of the asked class also
			// matches.
			if (clazz.isAssignableFrom(table.getColumnClass(c))) {
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////
	// Links and URLs

	/**
	 * Opens the file of a result cell link: a calculation file is shown as text or saved, as the
	 * user chooses; an evaluation picture is shown in a picture viewer.
	 */
	public void openLink(FileLink<?> link) {
		try {
			if (link instanceof CritCalcFileLink) {
				CritCalcFileLink calcFileLink = (CritCalcFileLink) link;
				String[] choices = { "View as text", "Save as...", "Cancel" };
				// Index 0 views as text and 1 saves; Cancel or closing the dialog matches neither
				// branch and does nothing.
				int choice = JOptionPane.showOptionDialog(this, calcFileLink.getValue().toGUIString(), Versions
						.getAppName(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
				if (choice == 0) {
					DICEFilesHelper.openText(this, calcFileLink);
				} else if (choice == 1) {
					DICEFilesHelper.promptToDownload(this, calcFileLink);
				}
			} else if (link instanceof CritEvalPicLink) {
				CritEvalPicViewer.display((CritEvalPicLink) link);
			} else {
				JOptionPane.showMessageDialog(this, "This link cannot be opened", Versions.getAppName(),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Opens the URL in the browser of the desktop.
	 */
	protected void openURL(String url) {
		try {
			// Checked first, because getDesktop and browse throw when the desktop or its browse
			// action is unsupported.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				JOptionPane.showMessageDialog(this, "No browser to open\n" + url
						+ "\nset an HTML viewer in the Settings dialog", Versions.getAppName(),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A malformed URL makes new URI throw; that and any browse failure go to the error
			// handler.
			Desktop.getDesktop().browse(new URI(url));
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	// ////////////////////////////////////////////////////////////
	// Panels

	/**
	 * @return the theme panel holding this panel
	 */
	public AbstractThemePanel<?> getThemePanel() {
		return parentPanel;
	}

	/**
	 * @return the theme panel holding this panel
	 */
	protected AbstractThemePanel<?> getParentPanel() {
		return parentPanel;
	}

	protected CardLayout getCardLayoutViews() {
		if (cardLayoutViews == null) {
			cardLayoutViews = new CardLayout();
		}
		return cardLayoutViews;
	}

	/**
	 * @return the panel holding the views, one card each
	 */
	protected JPanel getJPanelViews() {
		if (jPanelViews == null) {
			// The card names added here are the same names the tool bar keys its buttons by, both
			// taken from the built-in names and getCustomViewsList.
			jPanelViews = new JPanel(getCardLayoutViews());
			jPanelViews.add(getJResultViewHierarchical(), CARD_TABLE);
			jPanelViews.add(getJResultViewPlot(), CARD_PLOT);
			for (CustomView customView : getCustomViewsList()) {
				jPanelViews.add(customView.getView(), customView.getCardName());
			}
		}
		return jPanelViews;
	}

	private List<CustomView> getCustomViewsList() {
		if (customViews == null) {
			// Copied once, so the tool bar and the card panel use the same list even when
			// getCustomViews returns a new one on each call.
			customViews = new ArrayList<CustomView>(getCustomViews());
		}
		return customViews;
	}

	private JResultViewHierarchical getJResultViewHierarchical() {
		if (jResultViewHierarchical == null) {
			jResultViewHierarchical = new JResultViewHierarchical(this);
		}
		return jResultViewHierarchical;
	}

	private JResultViewPlot getJResultViewPlot() {
		if (jResultViewPlot == null) {
			jResultViewPlot = new JResultViewPlot(this);
		}
		return jResultViewPlot;
	}

	private ColumnsChooserPanel getColumnsChooserPanel() {
		if (columnsChooserPanel == null) {
			columnsChooserPanel = new ColumnsChooserPanel(this);
		}
		return columnsChooserPanel;
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			// Chooser on the left, views on the right; a resize weight of 0 gives any extra width
			// to the views, and the divider starts 220 pixels in.
			jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getColumnsChooserPanel(), getJPanelViews());
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setResizeWeight(0.0);
			jSplitPane.setDividerLocation(220);
		}
		return jSplitPane;
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(new JButton(getActionNewSearch()));
			jToolBar.addSeparator();
			ButtonGroup group = new ButtonGroup();
			// One ButtonGroup, so only one view button is selected at a time.
			addViewButton(group, CARD_TABLE, "Table");
			addViewButton(group, CARD_PLOT, "Chart");
			for (CustomView customView : getCustomViewsList()) {
				addViewButton(group, customView.getCardName(), customView.getLabel());
			}
			jToolBar.add(new JButton(getActionSplitOrientation()));
			List<Action> themeActions = getJToolbarResultViewsActions();
			if (!themeActions.isEmpty()) {
				jToolBar.addSeparator();
				for (Action action : themeActions) {
					jToolBar.add(new JButton(action));
				}
			}
		}
		return jToolBar;
	}

	private void addViewButton(ButtonGroup group, final String cardName, String label) {
		JToggleButton button = new JToggleButton(new AbstractAction(label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					showView(cardName);
				} catch (Throwable t) {
					DiceErrorHandler.errorHandler.catchError(t);
				}
			}
		});
		group.add(button);
		// Registered so showView can select the button when the card is changed by code, not by a
		// click.
		viewButtons.put(cardName, button);
		jToolBar.add(button);
	}

	/**
	 * Shows one of the views, by its card name, and remembers it in the settings.
	 */
	private void showView(String cardName) {
		currentCard = cardName;
		getCardLayoutViews().show(getJPanelViews(), cardName);
		// The name must have a button in viewButtons; initialize checks a stored name before
		// calling, and the buttons call with their own names.
		viewButtons.get(cardName).setSelected(true);
		// The split only arranges the table view's two tables, so it is disabled on any other
		// card.
		getActionSplitOrientation().setEnabled(CARD_TABLE.equals(cardName));
		Settings.setString(SettingsKeys.LAST_RESULT_VIEW_CARD, cardName);
	}

	/**
	 * @return the component of the view shown
	 */
	private Component getCurrentView() {
		if (CARD_TABLE.equals(currentCard)) {
			return getJResultViewHierarchical();
		}
		if (CARD_PLOT.equals(currentCard)) {
			return getJResultViewPlot();
		}
		for (CustomView customView : getCustomViewsList()) {
			if (customView.getCardName().equals(currentCard)) {
				return customView.getView();
			}
		}
		// An unknown card name falls back to the table view.
		return getJResultViewHierarchical();
	}

	private Action getActionNewSearch() {
		if (actionNewSearch == null) {
			actionNewSearch = new AbstractAction("<< Search") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						parentPanel.showSearchPanel();
					} catch (Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			actionNewSearch.putValue(Action.SHORT_DESCRIPTION, "Back to the search criteria");
		}
		return actionNewSearch;
	}

	private Action getActionSplitOrientation() {
		if (actionSplitOrientation == null) {
			actionSplitOrientation = new AbstractAction("Split") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						onSplitOrientation();
					} catch (Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			actionSplitOrientation.putValue(Action.SHORT_DESCRIPTION,
					"Show the two tables side by side, or one above the other");
		}
		return actionSplitOrientation;
	}

	private void onSplitOrientation() {
		// Toggles between the two JSplitPane constants; the value is stored as its int text, which
		// initialize compares with VERTICAL_SPLIT.
		splitOrientation = (splitOrientation == JSplitPane.HORIZONTAL_SPLIT) ? JSplitPane.VERTICAL_SPLIT
				: JSplitPane.HORIZONTAL_SPLIT;
		getJResultViewHierarchical().setSplitOrientation(splitOrientation);
		Settings.setString(SettingsKeys.LAST_RESULT_VIEW_SPLIT_ORIENTATION, String.valueOf(splitOrientation));
	}

	/**
	 * File > Save As...: saves what the view shown holds (a table as a delimited text file, a chart
	 * as a picture) through the "save_as" action of the view.
	 */
	public Action getSaveAsAction() {
		if (actionSaveAs == null) {
			actionSaveAs = new AbstractAction("Save As...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// The view is looked up when the action runs, so Save As follows the card
						// shown at that moment.
						Component view = getCurrentView();
						// Only a JPanel view with a "save_as" entry in its action map can save; a
						// disabled action counts as none.
						Action viewSaveAs = (view instanceof JPanel) ? ((JPanel) view).getActionMap().get("save_as") : null;
						if (viewSaveAs != null && viewSaveAs.isEnabled()) {
							viewSaveAs.actionPerformed(e);
						} else {
							JOptionPane.showMessageDialog(AbstractThemeResultPanel.this, "Nothing can be saved", Versions
									.getAppName(), JOptionPane.WARNING_MESSAGE);
						}
					} catch (Throwable t) {
						DiceErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			// Enabled by the theme panel while the results are shown.
			actionSaveAs.setEnabled(false);
		}
		return actionSaveAs;
	}

}
