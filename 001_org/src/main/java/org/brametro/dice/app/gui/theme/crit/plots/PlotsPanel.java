package org.brametro.dice.app.gui.theme.crit.plots;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYDataset;
import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.dice.app.gui.StatusBarInterface;
import org.brametro.dice.domain.PlotFormatException;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.jfreechart.axis.NEALogAxis2;
import org.brametro.settings.Settings;
import org.brametro.tools.table.MultilineHeaderRenderer;

/**
 * Abstract plot viewer. The left side is a card panel that switches between the chart and a data
 * table. The right side holds the control panel above a check-box selection tree. Subclasses
 * supply the tree model, the plot producers, the title and the Y label. plotProducersMap,
 * plottedDataMap and plotIds must always hold the same set of plot ids.
 */
public abstract class PlotsPanel<TK extends PlotId, TP extends PlotProducer> extends JPanel
{
	// ///////////////////////////////////////////////////////////////
	// STATIC

    private static final Logger logger = Logger.getLogger(PlotsPanel.class);
	
	// ///////////////////////////////////////////////////////////////
	// INNER CLASSS

	private class EventHandler implements
		SelectionTreeModel.Listener<TK>,
		MouseMotionListener,
		MouseListener
	{
		// - SelectionTreeModel.Listener interface

		public void modelChanged(TK plotId, boolean nodeSelected)
		{
			// A checked node adds its plot and an unchecked node removes it.
			if (nodeSelected)
			{
				// add the provided plot to the plots set
				addPlottedData(plotId);
			}
			else
			{
				// remove the provided plot from the plots set
				removePlottedData(plotId);
			}
		}

		// - MouseMotionListener

		@Override
		public void mouseDragged(MouseEvent e) {
            // Only movements over the chart panel update the status bar.
            if (e.getSource() == chartPanel)
            	updateCursorPosition(e.getX(), e.getY());			
		}

		@Override
		public void mouseMoved(MouseEvent e) {
            if (e.getSource() == chartPanel)
            	updateCursorPosition(e.getX(), e.getY());
		}

		// - MouseListener
		
		@Override
		public void mouseClicked(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseExited(MouseEvent e) {
            // The status bar is cleared when the mouse leaves the chart so it does not keep
            // showing an old position.
            clearCursorPosition();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// do nothing
		}
	}
	
	// ///////////////////////////////////////////////////////////////
	// MEMBERS

	// - Design data
	
    // this reference lets the inner classes events handlers use the main class this abstract panel PlotsPanel (DON'T OWERRIDE PLEASE)
    private PlotsPanel<TK, TP>.EventHandler eventHandler = new EventHandler();
	
    /**
     * May be null; the cursor-position methods then do nothing.
     */
    private StatusBarInterface statusBarInterface;

    private Action actionSaveAs;

    private JSplitPane jSplitPaneHorizontal;
    
	private JPanel jPanelControl;
    private PlotsControlPanel plotsControlPanel;

	private JScrollPane jScrollPaneSelectionTree;    
    private JTree jSelectionTree;
    private SelectionTreeModel<TK> selectionTreeModel;
    
	private JPanel jPanelDisplay;
    private CardLayout cardLayoutDisplay;
    
    public static final String CARD_DISPLAY_PLOTS = "CARD_DISPLAY_PLOTS";
    public static final String CARD_DISPLAY_TABLE = "CARD_DISPLAY_TABLE";

    private String visibleDisplayCard;
    
    private ChartPanel chartPanel;
    
    private JFreeChartCornerOverlay chartCornerOverlay;
    
    private JScrollPane jScrollPaneTable;
    private JTable jTable;

    private MultilineHeaderRenderer multilineHeaderRenderer = new MultilineHeaderRenderer();
    
    private XYDatasetsTableModel xyDatasetsTableModel;

    // - Data

    protected final boolean yAxisLogAvailable; 
    protected final boolean normalizationAvailable;
    
    protected boolean yAxisLog;
    
    protected EnergyGroups currentEnergyGroups;
    
    protected PlotProducer.eRepresentation currentRepresentation;
    
    protected PlotProducer.eNormalization currentNormalization;

    // this map and the following collection(s) can't be local variables as they are used by the table model (see XYDatasetsTableModel)
 
    protected Map<TK, TP> plotProducersMap;		// to compute the plots datasets
    
    /**
     * Keyed by PlotId rather than TK because the table model reads it with that key type.
     */
    protected Map<PlotId, XYDataset> plottedDataMap;

    protected List<PlotId> plotIds;				// to get the title and the colors, the order of plots is significant

    // - DisplayPreferences data
    
    protected static Color[] defaultColors =
    {
    	Color.blue,
    	Color.red,
    	Color.green,
    	Color.magenta,
    	Color.cyan,
    	Color.darkGray,
    	Color.orange
    };
    
    private DecimalFormat dfCursorPosition = new DecimalFormat("#.####E0");
    
	// ///////////////////////////////////////////////////////////////
	// CONSTRUCTION

    public PlotsPanel(
    	StatusBarInterface statusBarInterface_,
    	boolean yAxisLogAvailable_,
    	boolean normalizationAvailable_
    )
    {
        super();

        statusBarInterface = statusBarInterface_;
        
        yAxisLogAvailable = yAxisLogAvailable_;
        normalizationAvailable = normalizationAvailable_;
        
        // TODO : set the group file from the file last used
        
        File lastGroupFile = new File(Settings.getString("last_group_file"));

		// client initialization
        
        yAxisLog = yAxisLogAvailable;
        
		// Until a group file is loaded, null is passed to every getPlot() call.
		currentEnergyGroups = null;	// will be set when a group file will be loaded
		
        currentRepresentation = PlotProducer.eRepresentation.PER_UNIT_LETHARGY;
        
        currentNormalization = PlotProducer.eNormalization.NORMALIZED_TO_REACTION_RATE;
        
        plotProducersMap = new HashMap<TK, TP>();
        
        plottedDataMap = new HashMap<PlotId, XYDataset>();
        
        plotIds = new ArrayList<PlotId>();
        
        // build the GUI

        initialize();          
	}

	// ///////////////////////////////////////////////////////////////
	// METHODS
    
    // - Settings
    
    public abstract String getSettingsKeyPrefix();

    // - Preferences
    
    public boolean isYAxisLogAvailable() {return yAxisLogAvailable;}
    
    public boolean isNormalizationAvailable() {return normalizationAvailable;}
    
	public boolean isYAxisLog()
	{
		return yAxisLog;
	}

	public void setYAxisLog(boolean yAxisLog_)
	{
		yAxisLog = yAxisLog_;
		refreshPlottedData();
	}

	public EnergyGroups getCurrentEnergyGroups()
	{
		return currentEnergyGroups;
	}

	public void setCurrentEnergyGroups(EnergyGroups currentEnergyGroups_)
	{
		currentEnergyGroups = currentEnergyGroups_;
		refreshPlottedData();
	}

	public PlotProducer.eRepresentation getCurrentRepresentation()
	{
		return currentRepresentation;
	}

	public void setCurrentRepresentation(PlotProducer.eRepresentation currentRepresentation_)
	{
		currentRepresentation = currentRepresentation_;
		refreshPlottedData();
	}

	public PlotProducer.eNormalization getCurrentNormalization()
	{
		return currentNormalization;
	}

	public void setCurrentNormalization(PlotProducer.eNormalization currentNormalization_)
	{
		currentNormalization = currentNormalization_;
		refreshPlottedData();
	}

	// ///////////////////////////////////////////////////////////////
	// METHODS : Plots data management

	private void refreshPlottedData()
	{
		// Every stored producer is recomputed with the current energy groups, representation and
		// normalization. plotIds is not changed, so colours and order stay the same.
		for (Map.Entry<TK, TP> entry : plotProducersMap.entrySet())
		{
			// compute the new data
			
			PlotId plotId = entry.getKey();
			PlotProducer plotProducer = entry.getValue();
			XYDataset xyDataset = plotProducer.getPlot(
				currentEnergyGroups,
				currentRepresentation,
				currentNormalization
			);
			
			// store the type computed data
			
			plottedDataMap.put(plotId, xyDataset);
		}
		
		// refresh the plots and the data table
		
		refreshPlots();
		// The table is rebuilt from the same map as the chart, so both show the same data.
		getXYDatasetsTableModel().refreshXYDatasets(plottedDataMap);
	}

	protected void addPlottedData(TK plotId)
	{
		// compute required data for the plot
		
		try
		{
			TP plotProducer = getPlotProducer(plotId);
			// A null producer means every data point is zero. Returning before anything is stored
			// keeps the three collections in step.
			if (plotProducer == null)
			{
				JOptionPane.showMessageDialog(this,
					"All data points are zero",
					"Information",
					JOptionPane.INFORMATION_MESSAGE
				);
				return;
			}

			// store the plot producer
			
			plotProducersMap.put(plotId, plotProducer);
	
			// build the plot data set
			
			XYDataset xyDataset = plotProducer.getPlot(
				currentEnergyGroups,
				currentRepresentation,
				currentNormalization
			);
	
			// put the plot to the collection of plots
			// these collections must not be local variables as they are used by the table model
			// (see XYDatasetsTableModel)
			
			plottedDataMap.put(plotId, xyDataset);
			
			// The order of plotIds sets each dataset's index in buildXYPlot(), and with it the
			// colour and the order of the overlay lines; a new plot always goes last.
			plotIds.add(plotId);
	
			// repaint the plots
			
			refreshPlots();
			
			// add the plot data to the data table
			
			getXYDatasetsTableModel().addXYDataset(plotId, xyDataset);
			
			// set the table header renderer to insert line breaks as it does not word wrap
			
			TableColumnModel tableColumnModel = getJTable().getColumnModel();
			// Column 0 keeps the table's default header renderer set in getJTable(); every other
			// column gets its own multiline renderer, re-applied after each add.
			for (int c = 1; c < tableColumnModel.getColumnCount(); c++)
			{
				TableColumn tableColumn = tableColumnModel.getColumn(c);
				tableColumn.setHeaderRenderer(new MultilineHeaderRenderer());
			}
		}
		catch (PlotFormatException e)
		{
			// Format problems are shown to the user as a dialog; anything else goes to the
			// application error handler.
			JOptionPane.showMessageDialog(this, e.getMessage(), Versions.getAppName(), JOptionPane.ERROR_MESSAGE);			
		}
		catch (Throwable t) 
		{
			DiceErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Removal works by key; because plotId is an object, List.remove(Object) is used, not
	 * remove(int).
	 */
	@SuppressWarnings("unused")
	protected void removePlottedData(TK plotId)
	{
		// remove the plot run and its results
		
		TP oldProducer = plotProducersMap.remove(plotId);
		
		// remove the plot
		
		XYDataset oldXYDataset = plottedDataMap.remove(plotId);
		
		// remove the plot Id
		
		plotIds.remove(plotId);
		
		// assert
		
		boolean found = oldProducer != null; 
		
		// An unknown id is only logged, and the chart and table are left untouched.
		if (found)
		{
			refreshPlots();
			
			// remove the plot data from the data table
			
			getXYDatasetsTableModel().removeXYDataset(plotId);
		}
		else
		{
			logger.error("removePlot : plot [" + plotId.toString() + "] not found");
		}		
	}

	@SuppressWarnings("unused")
	protected void removeAllPlottedData()
	{
		// The collections are cleared before unselectAll(). If that call notifies listeners,
		// removePlottedData() finds no producer and only logs.
		plotProducersMap.clear();
		plottedDataMap.clear();
		plotIds.clear();
		getSelectionTreeModel().unselectAll();
		refreshPlots();
		getXYDatasetsTableModel().removeAllXYDatasets();
	}

	// ///////////////////////////////////////////////////////////////
	// METHODS : GUI data model management

    private void initialize()
    {
        try
        {
            setLayout(new BorderLayout());
            add(getJSplitPaneHorizontal(), BorderLayout.CENTER);
            
            // set the components keyboard inputs
            InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap am = getActionMap();
            // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Ctrl+S fires while this panel or any
            // of its children, such as the selection tree, has the focus.
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), "save_as");
            am.put("save_as", getSaveAsAction());
        }
        catch (Exception e)
        {
        	DiceErrorHandler.errorHandler.catchError(e);
        }
    }    
	
	// - JSPlitPane

    private JSplitPane getJSplitPaneHorizontal()
	{
    	if (jSplitPaneHorizontal == null)
    	{
    		jSplitPaneHorizontal = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    		jSplitPaneHorizontal.add(getJPanelDisplay(), JSplitPane.LEFT);
    		jSplitPaneHorizontal.add(getJPanelControl(), JSplitPane.RIGHT);
    		jSplitPaneHorizontal.setOneTouchExpandable(false);
    		// all the excess space goes to the display panel and not to the control panel
    		jSplitPaneHorizontal.setResizeWeight(1.0);
    	}
    	return jSplitPaneHorizontal;
	}
	
    // - Control panel
    
    private JPanel getJPanelControl()
    {
    	if (jPanelControl == null)
    	{
    		jPanelControl = new JPanel(new BorderLayout());
    		jPanelControl.add(getPlotsControlPanel(), BorderLayout.NORTH);
    		jPanelControl.add(getJScrollPaneSelectionTree(), BorderLayout.CENTER);
    	}
    	return jPanelControl;
    }
    
	private PlotsControlPanel getPlotsControlPanel()
	{
		if (plotsControlPanel == null) {
			// The control panel receives this panel while the constructor is still running; only
			// the fields assigned before initialize() are set at that point.
			plotsControlPanel = new PlotsControlPanel(this);
		}
		return plotsControlPanel;
	}

	private JScrollPane getJScrollPaneSelectionTree()
	{
		if (jScrollPaneSelectionTree == null)
		{
    		jScrollPaneSelectionTree = new JScrollPane(
    			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
    			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    		);
			jScrollPaneSelectionTree.setViewportView(getSelectionTree());
		}
		return jScrollPaneSelectionTree;
	}

	@SuppressWarnings("unchecked")
	private JTree getSelectionTree()
	{
		if (jSelectionTree == null)
		{
			// The tree is assigned before setModel() because getSelectionTreeModel() calls back
			// into getSelectionTree() to register the expansion listener; the re-entrant call must
			// return this same tree, not build a second one.
			jSelectionTree = new JTree();
			jSelectionTree.setModel(getSelectionTreeModel());
			// The same renderer class is used as the editor, and the tree is made editable so the
			// check boxes can be toggled.
			jSelectionTree.setCellRenderer(new CheckBoxTreeCellRenderer(false));
			jSelectionTree.setCellEditor(new CheckBoxTreeCellRenderer(false));
			jSelectionTree.setEditable(true);
			jSelectionTree.setRootVisible(true);
		}
		return jSelectionTree;
	}

	/**
	 * Called from the PlotsPanel constructor through initialize(), before any subclass field
	 * initializers have run, so the implementation must not rely on subclass instance fields.
	 */
	protected abstract SelectionTreeModel<TK> selectionTreeModelFactory();
	
	@SuppressWarnings("unchecked")
	protected SelectionTreeModel<TK> getSelectionTreeModel()
	{
		if (selectionTreeModel == null)
		{
			// The model is assigned before getSelectionTree() is reached below, so a re-entrant
			// call to this getter returns it rather than calling the factory again.
			selectionTreeModel = selectionTreeModelFactory();
			
			// register the event handler to be notified when the model changes
			selectionTreeModel.addListener(eventHandler);
			
			// let the model react to the tree expansion
			if (selectionTreeModel instanceof TreeWillExpandListener)
			{
				TreeWillExpandListener treeWillExpandListener = (TreeWillExpandListener) selectionTreeModel; 
				getSelectionTree().addTreeWillExpandListener(treeWillExpandListener);
			}
		}
		
		return selectionTreeModel;
	}
	
	public void setQueryResult(Set<CritCaseId> critCaseIds)
	{
		SelectionTreeModel<TK> model = getSelectionTreeModel();
		model.fillTree(critCaseIds);
	}
	
	// - Plotter data sources technology specific
	
	public abstract Object[] getUserFileAvailableFormats();
	
	@SuppressWarnings("unchecked")
	public void loadUserFile(File userFile, Object format)
	{
		PlotOrigin newPlotOrigin = new PlotOrigin(userFile, format);

		// check the node is not already present
		
		if (getSelectionTreeModel().isNodePresent(newPlotOrigin))
		{
			JOptionPane.showMessageDialog(
				this,
				"File already loaded",
				"Error",
				JOptionPane.ERROR_MESSAGE
			);
		}
		else
		{
			// add the child plots node
			
			getSelectionTreeModel().addUserFileNode(newPlotOrigin);
		}
	}
	
	// - Display card for the plots

    private CardLayout getCardLayoutDisplay()
    {
    	if (cardLayoutDisplay == null)
    		cardLayoutDisplay = new CardLayout();
        return cardLayoutDisplay;
    }
    
    private JPanel getJPanelDisplay()
	{
    	if (jPanelDisplay == null)
    	{
    		jPanelDisplay = new JPanel(getCardLayoutDisplay());
    		jPanelDisplay.add(getChartPanel(), CARD_DISPLAY_PLOTS);
    		jPanelDisplay.add(getJScrollPaneTable(), CARD_DISPLAY_TABLE);
    		// CardLayout shows the first card added, so the plots card is visible at start.
    		visibleDisplayCard = CARD_DISPLAY_PLOTS;
    	}
    	return jPanelDisplay;
	}

    public void showDisplayCardPlots()
    {
		getCardLayoutDisplay().show(getJPanelDisplay(), CARD_DISPLAY_PLOTS);
		visibleDisplayCard = CARD_DISPLAY_PLOTS;
		// give him the focus to get the menu and toolbar right buttons corresponding to this display panel
		chartPanel.requestFocusInWindow();
    }

    public void showDisplayCardTable()
    {
		getCardLayoutDisplay().show(getJPanelDisplay(), CARD_DISPLAY_TABLE);
		visibleDisplayCard = CARD_DISPLAY_TABLE;
		// give him the focus to get the menu and toolbar right buttons corresponding to this display panel
		jTable.requestFocusInWindow();
    }

    public String getVisibleDisplayCard() {
		return visibleDisplayCard;
	}

	private ChartPanel getChartPanel()
	{
		if (chartPanel == null)
		{
			// The panel starts with no chart; Save As stays disabled until refreshPlots() sets
			// one.
			chartPanel = new ChartPanel(null);
			
	        chartPanel.addMouseMotionListener(eventHandler);
	        chartPanel.addMouseListener(eventHandler);

			ActionMap actionMap = new ActionMap();
	        Action fileSaveAsAction = getSaveAsAction();
	        // The key here is the action's name, "Save As...", not the "save_as" key bound in
	        // initialize(). The chart panel's action map is replaced by this new map.
	        actionMap.put(fileSaveAsAction.getValue(Action.NAME), fileSaveAsAction);
	        chartPanel.setActionMap(actionMap);
	        
	        chartPanel.addOverlay(getChartCornerOverlay());
		}
		return chartPanel;
	}

	private JFreeChartCornerOverlay getChartCornerOverlay()
	{
		if (chartCornerOverlay == null)
			chartCornerOverlay = new JFreeChartCornerOverlay();
		return chartCornerOverlay;
	}

	// - JFreeChart builder
	
	protected abstract String getTitle();
	protected abstract String getYAxisLabel();

	protected XYPlot buildXYPlot()
	{
		// X axis
		
		ValueAxis xAxis = new NEALogAxis2("Energy (eV)");

		// Y axis
		
		String yAxisLabel;
				
        // A new representation value needs a case here, or every chart rebuild throws.
        switch (currentRepresentation)
		{
		case TOTAL_WITHIN_BIN :
			yAxisLabel = "Bin " + getYAxisLabel();
			break;
		case PER_UNIT_LETHARGY :
			yAxisLabel = getYAxisLabel() + " per Unit Lethargy";
			break;
		default :
			throw new IllegalStateException("Unexpected representation : " + currentRepresentation); 
		}        
        
		ValueAxis yAxis;
		if (yAxisLog)
		{
			yAxis = new NEALogAxis2(yAxisLabel);
		}
		else
		{
			// Only the linear axis is forced to include zero.
			yAxis = new NumberAxis(yAxisLabel);
			// force to incorporate the zero value within the displayed range
			((NumberAxis) yAxis).setAutoRangeIncludesZero(true);
		}
		yAxis.setAutoRange(true);

		XYPlot xyPlot = new XYPlot();
		
		xyPlot.setDomainAxis(xAxis);
		
		xyPlot.setRangeAxis(yAxis);

		xyPlot.setDomainGridlinesVisible(true);
		xyPlot.setDomainMinorGridlinesVisible(false);

		xyPlot.setRangeGridlinesVisible(true);
		xyPlot.setRangeMinorGridlinesVisible(false);

		xyPlot.setDomainGridlinePaint(Color.lightGray);
		xyPlot.setDomainMinorGridlinePaint(Color.lightGray);

		xyPlot.setRangeGridlinePaint(Color.lightGray);
		xyPlot.setRangeMinorGridlinePaint(Color.lightGray);
		
		// assign colors to plots displayed lines
		
		xyPlot.setDrawingSupplier(new DefaultDrawingSupplier(
			defaultColors,
			DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
			DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
			DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
			DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
			DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE
		));

		// set the chart overlay title to  identify each plot
		
		getChartCornerOverlay().clearLines();
		
	    // The dataset index is the position in plotIds, so each dataset and its renderer share the
	    // same index.
	    int iDataset = 0;
	    for (PlotId plotId : plotIds)
	    {
			final XYDataset xyDataset = plottedDataMap.get(plotId);
			
			if (xyDataset instanceof JFreeChartCornerOverlayTextProvider)
			{
				JFreeChartCornerOverlayTextProvider cornerProvider = (JFreeChartCornerOverlayTextProvider) xyDataset;
				getChartCornerOverlay().addLine(cornerProvider.getOverlayText());					
			}			
			
			// assign to each plot a data set in that order
			
	        xyPlot.setDataset(iDataset, xyDataset);

	        // with a special renderer
	        
	        final XYStepRenderer renderer = new XYStepRenderer();
	        // In Java2D a stroke width of 0 draws the thinnest line the device supports.
	        renderer.setBaseStroke(new BasicStroke(0.0f));
	        xyPlot.setRenderer(iDataset, renderer);

	        iDataset++;
	    }
	    
		return xyPlot;		
	}
	
	// - Data sources handlers		
			
	protected abstract TP getPlotProducer(TK plotId) throws Exception;

    // - JFreeChart management
    
    protected void refreshPlots()
    {
    	// no plots
    	
    	if (plottedDataMap.isEmpty())
    	{
    		// A null chart disables Save As through isEnabled() and makes cursor updates clear the
    		// status bar.
    		chartPanel.setChart(null);
    	}
    	
    	// some plots
    	
    	else
    	{
    		XYPlot xyPlot = buildXYPlot();

    		JFreeChart chart = new JFreeChart(
    			getTitle(),
    			JFreeChart.DEFAULT_TITLE_FONT,
    			xyPlot,
    			true
    		);
    		
    		// disable antialiasing
            chart.setAntiAlias(false);
            
    		chartPanel.setChart(chart);
    	}                		
    }
    
    private void clearCursorPosition()
	{
    	if (statusBarInterface != null)
		{
        	statusBarInterface.setStatusBarMessage("");
		}
	}

    private void updateCursorPosition(int mx, int my)
	{
		try
		{
			// exit conditions
			
            if (statusBarInterface == null)
            	return;
            if (chartPanel.getChart() == null)
            {
            	clearCursorPosition();
            	return;
            }
			
			// The cast holds because refreshPlots() only installs charts built on buildXYPlot().
			XYPlot xyPlot = (XYPlot) chartPanel.getChart().getPlot();
			
			// Pixel positions are converted against the on-screen data area, so the values are
			// correct on log axes too.
			Rectangle2D area = chartPanel.getScreenDataArea();
            
            // get the data point values based on x,y pos
            
            double dx = xyPlot.getDomainAxis().java2DToValue(
            	mx,
            	area,
            	xyPlot.getDomainAxisEdge()
            );
            
            double dy = xyPlot.getRangeAxis().java2DToValue(
            	my,
            	area,
            	xyPlot.getRangeAxisEdge()
            );
            
            // display the coordinates of the plot data point 
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("Cursor position : ");
            sb.append("X = "); sb.append(dfCursorPosition.format(dx));
            sb.append("  ");
            sb.append("Y = "); sb.append(dfCursorPosition.format(dy));
            
            statusBarInterface.setStatusBarMessage(sb.toString());
		}
		catch (Exception e)
		{
			// Failures here are only logged, because this runs on every mouse move.
			logger.error("Cannot compute mouse cursor domain position", e);
		}
	}

    // - Data table
    
    private JScrollPane getJScrollPaneTable()
	{
		if (jScrollPaneTable == null)
		{
			jScrollPaneTable = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
			);			
			jScrollPaneTable.setViewportView(getJTable());
		}
		return jScrollPaneTable;
	}
	
    private XYDatasetsTableModel getXYDatasetsTableModel()
	{
		if (xyDatasetsTableModel == null)
		{
			xyDatasetsTableModel = new XYDatasetsTableModel();
		}
		return xyDatasetsTableModel;
	}

	private JTable getJTable()
	{
		if (jTable == null)
		{
			jTable = new JTable();
			jTable.setModel(getXYDatasetsTableModel());
			
			// force the table model to display all the columns and no more, otherwise the table header is not redrawn at the correct position
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			// set the table header renderer to insert line breaks as it does not word wrap
			jTable.getTableHeader().setDefaultRenderer(multilineHeaderRenderer);
		}
		return jTable;
	}
	
	// - Actions management

	private Action getSaveAsAction()
	{
		if (actionSaveAs == null)
		{
	        // Enablement is worked out each time it is asked for, from whether a chart is present,
	        // so nothing has to update it when the chart changes.
	        actionSaveAs = new AbstractAction("Save As...") {
	            @Override
	            public boolean isEnabled() {
	                // disable the action if the current chart is null
	                return getChartPanel().getChart() != null;
	            }
	            public void actionPerformed(ActionEvent e) {
					try
					{
						// doSaveAs() can throw; any failure goes to the application error handler
						// instead of the event thread.
						getChartPanel().doSaveAs();
					}
					catch (Throwable t) 
					{
						DiceErrorHandler.errorHandler.catchError(t);
					}
	            }
	        };
		}
        return actionSaveAs;
	}
}
