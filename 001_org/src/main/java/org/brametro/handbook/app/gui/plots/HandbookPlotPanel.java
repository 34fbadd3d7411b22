/*
 * Shows a C/E trend plot driven by a check box filter tree. The subclass supplies the filter
 * model, and its query goes with the chosen sort to the plot service; the points it returns are
 * grouped into one error-bar series per calculation. The field seriesPoints holds the points of
 * the plot in series and item order, so a tooltip or a double click can map a chart item back to
 * its point, and every rebuild of the chart refills it. The connection manager calls update, which
 * rebuilds the filter tree before reading the points again, because the query comes from the tree.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.DiceSettings;
import org.brametro.dice.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.handbook.VersionsImpl;
import org.brametro.handbook.app.gui.BasicTextViewer;
import org.brametro.handbook.app.gui.HandbookFileChooser;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.app.gui.similar.HandbookSimilarPanel;
import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.tools.Frames;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.YIntervalSeries;
import org.jfree.data.xy.YIntervalSeriesCollection;

/**
 * Trend plot of calculated over measured values (C/E): a check box tree of filters on the left,
 * and the plot of the points the filters select, one series per code and data library, with the
 * uncertainty of each ratio. The points are in the order of the service, or sorted by a value
 * chosen with "Sort by value...". A double click on a point shows it with the criteria that
 * select it. The filter tree and the points are read from the service when the panel is created,
 * and again when the connection changes.
 *
 * @param <K> the entity id type
 * @param <C> the connection type
 * @param <S> the plot service type
 */
public abstract class HandbookPlotPanel<K extends Comparable<? super K>, C extends DBConnection, S extends HandbookPlotService<K>>
		extends JPanel implements Observer {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the point count message, and handed to the constructor of the similar panel.
	 */
	private final StatusBarInterface statusBarInterface;
	/**
	 * Gives the application name used in window titles and the icon resource path of the similar
	 * window.
	 */
	private final VersionsImpl versions;
	/**
	 * Handed to the file chooser of Save As.
	 */
	private final DiceSettings settings;
	private final boolean similarAvailable;
	private final HandbookColumnsLabelsImpl columnsLabels;
	@SuppressWarnings("rawtypes")
	private final Class<? extends HandbookSimilarPanel> similarPanelClass;

	/**
	 * Replaced on each connection change; refreshPoints reads its query, so it must be set before
	 * the first plot.
	 */
	private QueryFilterTreeModel filterTreeModel;
	private JTree jTreeFilter;
	private ChartPanel chartPanel;
	/**
	 * Null means the order of the service and an X axis labeled "Points". Set only by a confirmed
	 * sort dialog, and kept across connection changes.
	 */
	private SortByValueCriteria sortByValueCriteria;
	/** The points of each series of the plot, in item order. */
	private final List<List<PlotMeasCalcPoint<K>>> seriesPoints = new ArrayList<List<PlotMeasCalcPoint<K>>>();

	/**
	 * @param name name of the panel, also the suggested name of its saved images
	 * @param similarAvailable whether "Rank similar..." opens the similar panel
	 * @param columnsLabels the labels of the columns of the handbook
	 * @param similarPanelClass the similar panel; it has a constructor taking the status bar
	 */
	protected HandbookPlotPanel(String name, StatusBarInterface statusBarInterface, VersionsImpl versions, DiceSettings settings,
			DBConnectionManager<C> connectionManager, boolean similarAvailable, HandbookColumnsLabelsImpl columnsLabels,
			@SuppressWarnings("rawtypes") Class<? extends HandbookSimilarPanel> similarPanelClass) {
		super(new BorderLayout());
		setName(name);
		this.statusBarInterface = statusBarInterface;
		this.versions = versions;
		this.settings = settings;
		this.similarAvailable = similarAvailable;
		this.columnsLabels = columnsLabels;
		this.similarPanelClass = similarPanelClass;
		// initialize runs before the panel observes the manager, so an update never finds the tree
		// or the chart panel missing.
		initialize();
		connectionManager.addObserver(this);
	}

	/**
	 * @return the title of the tab of this screen
	 */
	public abstract String getHandbookTabTitle();

	/**
	 * @return the title of the plot
	 */
	protected abstract String getPlotPanelLabel();

	protected abstract String getPlotYAxisLabel();

	/**
	 * @return the plot service of the current connection
	 */
	protected abstract S getPlotService();

	/**
	 * @return the filters, with their values read from the current connection
	 */
	protected abstract QueryFilterTreeModel buildFilterTreeModel();

	/**
	 * @return the criteria selecting the point (its entity and calculation)
	 */
	protected abstract List<Criteria> buildCriteriaForPoint(PlotMeasCalcPoint<K> point);

	/**
	 * Adds the values the points can be sorted by.
	 */
	protected abstract void buildSortByValueDialog(HandbookPlotSortByValueDialog dlg);

	protected HandbookColumnsLabelsImpl getColumnsLabels() {
		return columnsLabels;
	}

	/**
	 * Builds the toolbar, the filter tree and an empty chart panel, then draws the first plot; any
	 * failure goes to the error handler, and whatever was built so far stays in place.
	 */
	private void initialize() {
		try {
			JToolBar jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(button("Plot", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshPoints();
				}
			}));
			jToolBar.add(button("Sort by value...", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onSortByValue();
				}
			}));
			// The Rank similar button exists only when the subclass passed true for
			// similarAvailable.
			if (similarAvailable) {
				jToolBar.add(button("Rank similar...", new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						onRankSimilar();
					}
				}));
			}
			jToolBar.add(button("Save As...", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onSaveAs();
				}
			}));

			// The tree model must exist before refreshPoints below, which builds its query from
			// it.
			filterTreeModel = buildFilterTreeModel();
			jTreeFilter = new JTree(filterTreeModel);
			// The same check box renderer serves as cell editor and the tree is editable, so the
			// check boxes are toggled in the tree itself.
			jTreeFilter.setCellRenderer(new CheckBoxTreeCellRenderer(false));
			jTreeFilter.setCellEditor(new CheckBoxTreeCellRenderer(false));
			jTreeFilter.setEditable(true);
			JScrollPane jScrollFilter = new JScrollPane(jTreeFilter);
			jScrollFilter.setPreferredSize(new Dimension(220, 300));

			// Starts with no chart; onSaveAs does nothing until a chart is set.
			chartPanel = new ChartPanel(null);
			chartPanel.addChartMouseListener(new ChartMouseListener() {
				@Override
				public void chartMouseClicked(ChartMouseEvent event) {
					// Only a double click on a data item opens a point. The series and item
					// indexes of the entity index seriesPoints, which is filled in the same order
					// as the dataset.
					if (event.getTrigger().getClickCount() == 2 && event.getEntity() instanceof XYItemEntity) {
						XYItemEntity entity = (XYItemEntity) event.getEntity();
						showPoint(seriesPoints.get(entity.getSeriesIndex()).get(entity.getItem()));
					}
				}

				@Override
				public void chartMouseMoved(ChartMouseEvent event) {
					// NOP
				}
			});

			JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jScrollFilter, chartPanel);
			add(jToolBar, BorderLayout.NORTH);
			add(jSplitPane, BorderLayout.CENTER);

			refreshPoints();
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	private static JButton button(String text, ActionListener listener) {
		JButton result = new JButton(text);
		result.addActionListener(listener);
		return result;
	}

	/**
	 * Replacing the model drops any checks the user made in the old tree.
	 */
	private void refreshFilterTree() {
		filterTreeModel = buildFilterTreeModel();
		jTreeFilter.setModel(filterTreeModel);
	}

	/**
	 * Reads the points the filters select, sorted as chosen, and plots them.
	 */
	private void refreshPoints() {
		try {
			// The service is fetched on each call, so it belongs to the current connection.
			S service = getPlotService();
			// Passes no similarity criteria and arithmetic averaging; the query is that of the
			// checked filters, and the sort is the last confirmed one, null meaning none.
			List<PlotMeasCalcPoint<K>> points = service.getPoints(null, filterTreeModel.buildQuery(),
					Collections.<SimilarityCriteria> emptyList(), AverageMethod.ARITHMETIC, sortByValueCriteria);
			// The service tells the unit of the uncertainties, which decides how buildChart turns
			// them into a relative uncertainty.
			chartPanel.setChart(buildChart(points, service.uncertaintiesInPercent()));
			statusBarInterface.setStatusBarMessage(points.size() + " points");
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * The X value of a point is its rank in the list; the Y interval is C/E times its relative
	 * uncertainty, the quadratic sum of those of C and E.
	 */
	private JFreeChart buildChart(List<PlotMeasCalcPoint<K>> points, boolean uncertaintiesInPercent) {
		YIntervalSeriesCollection dataset = new YIntervalSeriesCollection();
		// Series are added in the order their first point comes, so the index of a series in the
		// dataset is its index in this map.
		Map<String, YIntervalSeries> seriesByCalculation = new LinkedHashMap<String, YIntervalSeries>();
		// Same keys and order as seriesByCalculation, holding each series' points in the order
		// they are added, so item i of a series is point i of its list.
		Map<String, List<PlotMeasCalcPoint<K>>> pointsByCalculation = new LinkedHashMap<String, List<PlotMeasCalcPoint<K>>>();
		// index is incremented before use, so the first point has X = 1; X counts across all
		// series, so the third point of the list has X = 3 whatever its series.
		int index = 0;
		for (PlotMeasCalcPoint<K> point : points) {
			index++;
			// The code and data library descriptions make the series key and legend text; points
			// with the same pair share a series.
			String calculation = point.getCodeName().getDescr() + " " + point.getDataLibrary().getDescr();
			YIntervalSeries series = seriesByCalculation.get(calculation);
			if (series == null) {
				// No auto sort and duplicate X values allowed, so items stay in insertion order
				// and keep matching pointsByCalculation.
				series = new YIntervalSeries(calculation, false, true);
				seriesByCalculation.put(calculation, series);
				pointsByCalculation.put(calculation, new ArrayList<PlotMeasCalcPoint<K>>());
				dataset.addSeries(series);
			}
			double calc = point.getCalcValue();
			double meas = point.getMeasValue();
			double relative;
			// Percent case: a calc uncertainty of 3 and a meas uncertainty of 4 give hypot 5, so
			// relative = 0.05.
			if (uncertaintiesInPercent) {
				relative = Math.hypot(point.getCalcUncertainty(), point.getMeasUncertainty()) / 100;
			} else {
				// Absolute case: calc 2.0 ± 0.06 and meas 2.0 ± 0.08 give hypot(0.03, 0.04) =
				// 0.05.
				relative = Math.hypot(point.getCalcUncertainty() / calc, point.getMeasUncertainty() / meas);
			}
			double cOverE = calc / meas;
			// With C/E = 1.02 and relative = 0.05, the bar goes from 0.969 to 1.071.
			series.add(index, cOverE, cOverE * (1 - relative), cOverE * (1 + relative));
			pointsByCalculation.get(calculation).add(point);
		}
		// Replaced here, before the new chart is set on the panel, so the tooltip and double click
		// of that chart read the new lists.
		seriesPoints.clear();
		seriesPoints.addAll(pointsByCalculation.values());

		NumberAxis xAxis = new NumberAxis(sortByValueCriteria == null ? "Points" : "Points sorted by " + sortByValueCriteria.getLabel());
		// X values are ranks, so ticks are whole numbers.
		xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		NumberAxis yAxis = new NumberAxis(getPlotYAxisLabel());
		// C/E values cluster around 1, so the Y range fits the data instead of stretching down to
		// zero.
		yAxis.setAutoRangeIncludesZero(false);
		XYErrorRenderer renderer = new XYErrorRenderer();
		// Only vertical bars are drawn, since the points have no X uncertainty.
		renderer.setDrawXError(false);
		renderer.setBaseToolTipGenerator(new XYToolTipGenerator() {
			@Override
			public String generateToolTip(XYDataset ds, int series, int item) {
				// Tooltip text is the case id, the series key and the C/E value.
				PlotMeasCalcPoint<K> point = seriesPoints.get(series).get(item);
				return point.getCaseId() + " " + ds.getSeriesKey(series) + " : " + ds.getYValue(series, item);
			}
		});
		XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		// true adds a legend, with one entry per calculation.
		return new JFreeChart(getPlotPanelLabel(), JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	}

	/**
	 * The text is the point's string form, a blank line, then one line per criteria the subclass
	 * gives for it.
	 */
	private void showPoint(PlotMeasCalcPoint<K> point) {
		StringBuilder sb = new StringBuilder();
		sb.append(point).append("\n\n");
		for (Criteria criteria : buildCriteriaForPoint(point)) {
			sb.append(criteria.getStringRepresentation()).append('\n');
		}
		BasicTextViewer.display(SwingUtilities.getWindowAncestor(this), versions.getAppName() + " - " + getPlotPanelLabel(),
				sb.toString());
	}

	private void onSortByValue() {
		try {
			// A new dialog each time, filled by the subclass; it starts on No sort, not on the
			// current sort.
			HandbookPlotSortByValueDialog dlg = new HandbookPlotSortByValueDialog(SwingUtilities.getWindowAncestor(this),
					versions.getAppName() + " - Sort by value");
			buildSortByValueDialog(dlg);
			dlg.showDialog();
			// Cancel or closing the window keeps the current sort and plot; OK with No sort sets
			// null, and the points return to the service order.
			if (dlg.isConfirmed()) {
				sortByValueCriteria = dlg.getSortByValueCriteria();
				refreshPoints();
			}
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Opens the similar panel in a window of its own.
	 */
	private void onRankSimilar() {
		try {
			// Reflection: the similar panel class needs a public constructor taking only the
			// status bar; any failure goes to the error handler.
			HandbookSimilarPanel<?, ?, ?> similarPanel = similarPanelClass.getConstructor(StatusBarInterface.class).newInstance(
					statusBarInterface);
			JFrame frame = new JFrame(versions.getAppName() + " - " + similarPanel.getHandbookTabTitle());
			frame.setName(similarPanelClass.getSimpleName());
			// Each click opens a new window, which is disposed when closed.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(similarPanel, BorderLayout.CENTER);
			frame.setSize(800, 600);
			frame.setLocationRelativeTo(this);
			Frames.initializeJFrame(HandbookPlotPanel.class, frame, versions.getIconResourcePath());
			frame.setVisible(true);
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Saves the plot as a PNG image of the size it has on screen.
	 */
	private void onSaveAs() {
		try {
			// There is nothing to save when no chart has been built yet.
			if (chartPanel.getChart() == null) {
				return;
			}
			// The chooser gets the settings with a key and a name suggested from the panel name;
			// when it returns null, nothing is written.
			File file = HandbookFileChooser.dialog(this).settings(settings, "last_dir.save.plots")
					.setSuggestedFileName(getName() + ".png").saveAs();
			if (file != null) {
				// The image has the panel's current width and height in pixels.
				ChartUtilities.saveChartAsPNG(file, chartPanel.getChart(), chartPanel.getWidth(), chartPanel.getHeight());
			}
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * The connection changed: the filters and the points are read again.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Only connection manager notifications trigger the reload; the tree goes first because
		// refreshPoints builds its query from it.
		if (o instanceof DBConnectionManager) {
			refreshFilterTree();
			refreshPoints();
		}
	}
}
