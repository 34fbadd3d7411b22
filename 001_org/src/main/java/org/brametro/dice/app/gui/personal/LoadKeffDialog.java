/*
 * Runs a three-card wizard that imports the user's own Keff calculation results into a PersonalDB
 * from text that is pasted or loaded from a file. Card one collects the text; its Next button
 * splits it into non-empty lines, detects column separators and shows card two, which re-parses
 * the lines into a raw table preview each time a separator check box changes. Card two's Next
 * preselects a type for each column and shows card three, where the user edits column types and
 * optional common values. Go parses, validates, asks for confirmation when errors or warnings
 * exist, then stores the valid calculations and closes. The cards pass data to each other only
 * through instance fields, so each step relies on the previous step's Next having filled them.
 */
package org.brametro.dice.app.gui.personal;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.brametro.bugreport.Trace;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceSettings;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.connection.personal.PersCalculation;
import org.brametro.dice.domain.connection.personal.PersCalculationId;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.dice.domain.connection.personal.PersonalDBException;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.handbook.app.gui.BasicTextViewer;
import org.brametro.tools.Frames;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.WindowToolbox;

/**
 * Modeless dialog whose content pane is a CardLayout panel holding the three wizard cards; the
 * buttons on each card move between cards by name.
 */
public class LoadKeffDialog extends JDialog {
	public static final String TITLE="Load your Keff calculations";
	public static final String POPUPS_TITLE=TITLE;
	/**
	 * Upper bound on lines read from a file; lines beyond it are dropped and the user is warned
	 * once.
	 */
	private static final int LOADFILE_MAX_NB_LINES=1000000;
	/**
	 * Card names used both when the cards are added in getJPanelCards and when they are shown; the
	 * two uses must match.
	 */
	private static final String CARD_SOURCE="CardSource";
	private static final String CARD_SEPARATORS="CardSeparators";
	private static final String CARD_COLUMNS="CardColumns";
	private CardLayout cardLayout;
	private JPanel jPanelCards;
	private JPanel jPanelSource;
	private JButton jButtonSourceNextStep;
	private JScrollPane jScrollPaste;
	private JTextArea jTextAreaPaste;
	private JButton jButtonSourceLoadFile;
	private JPanel jPanelSeparators;
	private JButton jButtonSeparatorsPrevStep;
	private JButton jButtonSeparatorsNextStep;
	/**
	 * One check box per TextColumnsSeparator value, filled by getJPanelSeparators; the event
	 * dispatcher and both separator accessors iterate it, so that panel must be built before any
	 * of them run.
	 */
	private EnumMap<TextColumnsSeparator,JCheckBox> jChkBoxesSeparators;
	private JScrollPane jScrollSeparators;
	private JTable jTableSeparators;
	private JPanel jPanelColumns;
	private JButton jButtonColumnsPrevStep;
	private JButton jButtonColumnsNextStep;
	private JTextField jTextFieldCommonCodeName;
	private JTextField jTextFieldCommonDataLibrary;
	private JTextField jTextFieldCommonDeltaKeff;
	private JScrollPane jScrollColumns;
	/**
	 * Table for card three; row 0 holds the per-column type choice, and the other rows show the
	 * parsed cells.
	 */
	private JTablePerCellRenderersAndEditors jTableColumns;
	/**
	 * Single listener shared by every button and check box; it dispatches on the event source, and
	 * any source that is not a button is looked up among the separator check boxes.
	 */
	private class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Lets programmatic updates to the check boxes run without re-entering the handlers.
			if (disableSwingEvent) return;
			if(e.getSource()==getJButtonSourceLoadFile()) {
				onButtonSourceLoadFile();
			} else if(e.getSource()==getJButtonSourceNextStep()) {
				onButtonSourceNext();
			} else if(e.getSource()==getJButtonSeparatorsPrevStep()) {
				onButtonSeparatorsPrev();
			} else if(e.getSource()==getJButtonSeparatorsNextStep()) {
				onButtonSeparatorsNext();
			} else if(e.getSource()==getJButtonColumnsPrevStep()) {
				onButtonColumnsPrev();
			} else if(e.getSource()==getJButtonColumnsNextStep()) {
				onButtonColumnsNext();
			} else {
				for(Map.Entry<TextColumnsSeparator,JCheckBox> en: jChkBoxesSeparators.entrySet()) {
					if(e.getSource()==en.getValue()) {
						onSeparatorsChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * Set while setSelectedSeparators pushes detected values into the check boxes, and cleared
	 * afterwards.
	 */
	private EventHandler eventHandler=new EventHandler();
	private boolean disableSwingEvent=false;
	private final PersonalDB personalDB;
	/**
	 * Non-empty lines from card one; used for the preview on card two and parsed again in full by
	 * Go.
	 */
	private List<String> textLines;
	/**
	 * Separators last read from the check boxes; Go uses these to split the lines.
	 */
	private EnumSet<TextColumnsSeparator> separators;
	/**
	 * Result of splitting textLines with the current separators; column preselection and the
	 * card-three model are built from it.
	 */
	private TextTableRaw rawTable;
	/**
	 * Model behind card three; it holds the user's edits to the column types.
	 */
	private KeffTableTableModel resultTableModel;
	private KeffTableCommonValues commonValues;
	/**
	 * Column types carried between visits to card three: null on the first visit, then the user's
	 * choices saved when going back, so that preselection receives them again.
	 */
	private KeffTableColumnType[] columnsDefinitions;
	
	/**
	 * Passes false to JDialog, so the owner frame stays usable while the wizard is open.
	 */
	public LoadKeffDialog(Frame owner,PersonalDB personalDB) {
		super(owner,TITLE,false);
		this.personalDB=personalDB;
		initialize();
	}

	/**
	 * Reads a chosen text file into the paste area, replacing what it held; the user then
	 * continues with card one's Next as with pasted text.
	 */
	private void onButtonSourceLoadFile() {
		LineNumberReader reader=null;
		try {
			Trace.user.info("LoadOwnData : load file");
			JFileChooser fc=new JFileChooser();
			fc.setName("LoadOwnDataFileDialog");
			DiceSettings.getInstance().restoreJFileChooserState("filechooser.load_keff",fc);
			fc.setMultiSelectionEnabled(false);
			int result=fc.showOpenDialog(this);
			// Cancel or close of the chooser leaves the paste area untouched.
			if(result!=JFileChooser.APPROVE_OPTION) {
				Trace.user.info("LoadOwnData : load file canceled");
				return;
			}
			File f=fc.getSelectedFile();
			if(!f.canRead()) {
				Trace.user.info("LoadOwnData : cannot read ["+f.getPath() +"]");
				JOptionPane.showMessageDialog(this,"Cannot read "+f.getPath(),TITLE,JOptionPane.WARNING_MESSAGE);
				return;
			}
			StringBuilder sb=new StringBuilder();
			// Lines are joined with the platform separator; getNonEmptyLines later splits them
			// again, so the separator only needs to be one it recognises.
			String lineSep=System.getProperty("line.separator");
			reader=new LineNumberReader(new FileReader(f));
			String line;
			while((line=reader.readLine())!=null) {
				if(reader.getLineNumber()<=LOADFILE_MAX_NB_LINES) {
					sb.append(line).append(lineSep);
				} else {
					Trace.user.info(new StringBuilder()
						.append("LoadOwnData : load [")
						.append(f.getPath())
						.append("] -> more than ")
						.append(LOADFILE_MAX_NB_LINES)
						.append(" lines")
						.toString());
					JOptionPane.showMessageDialog(this
							,new StringBuilder()
					.append("Too many rows in ")
					.append(f.getPath())
					.append(", only the first ")
					.append(LOADFILE_MAX_NB_LINES)
					.append(" were loaded")
					.toString(),
					TITLE,JOptionPane.WARNING_MESSAGE);
					break;
				}
			}
			// Closing here and nulling the reader keeps the finally block from closing it a second
			// time; the finally close runs only when an exception interrupted the read.
			reader.close();
			reader=null;
			getJTextAreaPaste().setText(sb.toString());
			// Moves the caret to the start so the view scrolls to the first line rather than the
			// end of a large file.
			getJTextAreaPaste().setCaretPosition(0);
		} catch(Throwable t) {
			handleException(t);
		} finally {
			if(reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					handleException(e);
				}
			}
		}
	}

	/**
	 * Card one's Next: it captures the lines and the detected separators, then shows card two.
	 * Empty text keeps the user on card one.
	 */
	private void onButtonSourceNext() {
		try {
			String pastedText=getJTextAreaPaste().getText();
			// Stored in a field because every later step, including Go, re-parses from these lines
			// and not from the text area.
			textLines=TextTableParser.getNonEmptyLines(pastedText);
			if(textLines.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Nothing pasted",getTitle(),JOptionPane.ERROR_MESSAGE);
				return;
			}
			EnumSet<TextColumnsSeparator> detectedSeparators=TextTableParser.detectSeparators(textLines);
			// Actually sets the separators and load the Separators card
			setSelectedSeparators(detectedSeparators);
			getCardLayout().show(getJPanelCards(),CARD_SEPARATORS);
		} catch(TextTableException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),getTitle(),JOptionPane.ERROR_MESSAGE);
		} catch (Throwable t) {
			handleException(t);
		}
	}
	/** Set the selected separators to the given value */
	private void setSelectedSeparators(EnumSet<TextColumnsSeparator> separators) {
		this.separators=separators;
		// Disable event handling while the check boxes are updated
		disableSwingEvent=true; 
		for(Map.Entry<TextColumnsSeparator,JCheckBox> en: jChkBoxesSeparators.entrySet()) {
			en.getValue().setSelected(separators.contains(en.getKey()));
		}
		disableSwingEvent=false;
		// Called after the flag is cleared so the preview is rebuilt exactly once, from the box
		// states rather than from the argument.
		onSeparatorsChanged();
	}
	/** Returns the currently selected separators */
	private EnumSet<TextColumnsSeparator> getSelectedSeparators() {
		EnumSet<TextColumnsSeparator> set=EnumSet.noneOf(TextColumnsSeparator.class);
		for(Map.Entry<TextColumnsSeparator,JCheckBox> en: jChkBoxesSeparators.entrySet()) {
			if(en.getValue().isSelected()) set.add(en.getKey());
		}
		return set;
	}
	/** Called when the user changes the detected separators */
	private void onSeparatorsChanged() {
		try {
			separators=getSelectedSeparators();
			rawTable=TextTableParser.parseTable(textLines,separators);
			TextTableRawTableModel rawTableModel=new TextTableRawTableModel(rawTable);
			getJTableSeparators().setModel(rawTableModel);
			JTableToolbox.sizeAllColumnsWidthToFit(getJTableSeparators(),-1,-1);
			// With no separator ticked the preview may still build, but Next stays disabled, so
			// card three never receives an unsplit table.
			getJButtonSeparatorsNextStep().setEnabled(!separators.isEmpty());
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void onButtonSeparatorsPrev() {
		try {
			getCardLayout().show(getJPanelCards(),CARD_SOURCE);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Card two's Next: preselects column types from the raw table, then builds the editable model
	 * for card three and shows it.
	 */
	private void onButtonSeparatorsNext() {
		try {
			// A failure here goes to the error handler, leaving the wizard on step 2.
			DICELookupsService lookupsService=
				Dice.dbConnectionManager.getCurrentConnection()
				.getLookupsService();
			// The previous columnsDefinitions go in so the detector can take earlier user choices
			// into account; the lookups come from the current DB connection.
			columnsDefinitions=KeffTableColumnTypeDetector.columnPreselection(rawTable,
					columnsDefinitions,
					lookupsService);
			resultTableModel=new KeffTableTableModel(rawTable,columnsDefinitions);
			getJTableColumns().setModel(resultTableModel);
			// Row 0 carries the column-type editor and gets extra height; row 1 is set to 20.
			getJTableColumns().setRowHeight(0, 30);
			getJTableColumns().setRowHeight(1, 20);
			JTableToolbox.sizeAllColumnsWidthToFit(getJTableColumns(),-1,-1);
			getCardLayout().show(getJPanelCards(),CARD_COLUMNS);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Saves the user's column choices before going back, so that a later Next passes them to
	 * preselection instead of starting over.
	 */
	private void onButtonColumnsPrev() {
		try {
			columnsDefinitions=resultTableModel.getColumnsDefinitions();
			getCardLayout().show(getJPanelCards(),CARD_SEPARATORS);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Go: reads column types and common values, checks they are consistent, parses every line,
	 * validates the result, asks the user when anything is doubtful, and stores only the validated
	 * calculations.
	 */
	private void onButtonColumnsNext() {
		try {
			columnsDefinitions=resultTableModel.getColumnsDefinitions();
			commonValues=parseCommonValues();
			boolean doIt=false;
			// Throws KeffTableException when the definitions and common values cannot describe a
			// calculation; this is caught below and shown as a message, which keeps the wizard
			// open on card three.
			KeffTableParser.checkColumnsDefinitions(columnsDefinitions,commonValues);
			Map<CritCaseId,Map<PersCalculationId,PersCalculation>> rawResult=KeffTableParser.parse(
					personalDB,
					textLines,
					separators, 
					columnsDefinitions,
					commonValues
					);
			// The result splits into error and warning messages plus the subset of calculations
			// that passed; only that subset is ever stored.
			KeffTableValidationResult validationResult=KeffTableParser.validateParsedTable(
					rawResult,
					personalDB.getValidationValues()
					);
			SortedSet<String> errors=validationResult.getErrors();
			SortedSet<String> warnings=validationResult.getWarnings();
			// With no errors and no warnings, the data loads without asking.
			if(errors.isEmpty()&&warnings.isEmpty()) {
				doIt=true; // Everything is OK, we can load
			} else {
				StringBuilder sb=new StringBuilder();
				sb.append(buildErrorsWarningsShortMessage(errors,warnings));
				StringBuilder sbDetails=new StringBuilder();
				sbDetails.append(buildErrorsWarningsDetailedMessage(errors,warnings));
				// Are there calculations which can be loaded ?
				if(validationResult.getCalcs().isEmpty()) {
					sb.append("No calculation can be loaded");
					JOptionPane.showMessageDialog(this,sb.toString(),getTitle(),JOptionPane.ERROR_MESSAGE);
					doIt=false;
				} else {
					// Both totals count calculations across all critical cases. For example, 3
					// cases with 4, 2 and 1 parsed calculations give nbParsed 7; if one is
					// rejected, nbValidated is 6 and the three-way question is shown.
					int nbParsed=0;
					for(Map<PersCalculationId,PersCalculation> m: rawResult.values()) nbParsed+=m.size();
					int nbValidated=0;
					for(Map<PersCalculationId,PersCalculation> m: validationResult.getCalcs().values()) nbValidated+=m.size();
					// Not everything is validated
					if(nbValidated!=nbParsed) {
						sb.append("Only "+nbValidated+" calculation(s) will be loaded on the "+nbParsed+" given\n");
						String[] options={"Show all errors","Load valid ones","Cancel"};
						int choice=JOptionPane.showOptionDialog(this, sb.toString(),getTitle(),JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
						// Index 0 shows the full error and warning list and loads nothing; index 1
						// loads the valid subset; Cancel or closing the dialog (-1) falls to
						// default and loads nothing.
						switch(choice) {
						case 0:
							BasicTextViewer.display(getOwner(),getTitle(),sbDetails.toString());
							doIt=false; // The user must reconsider, maybe come back and change his mind...
							break;
						case 1:
							doIt=true;
							break;
						default:
							doIt=false;
						}	
					} else { // Everything is validated
						// Every parsed calculation passed, but warnings exist, so a yes/no
						// confirmation decides.
						sb.append("All the "+nbValidated+" calculation(s) will be loaded\n");
						sb.append("Continue?");
						int choice=JOptionPane.showConfirmDialog(this,sb.toString(),getTitle(),JOptionPane.YES_NO_OPTION);
						doIt=(choice==JOptionPane.YES_OPTION);
					}
				}
			}

			if(doIt) {
				Map<CritCaseId,Map<PersCalculationId,PersCalculation>> result=validationResult.getCalcs();
				// Stores the validated map, not rawResult. The lookups change is then announced so
				// other views reread them, and the dialog closes only after a successful store.
				personalDB.store(result);
				DiceConnectionManager.INSTANCE.lookupsChanged();
				JOptionPane.showMessageDialog(this,"Personal Keff values loaded",getTitle(),JOptionPane.INFORMATION_MESSAGE);
				dispose();
			}
		} catch(KeffTableException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),getTitle(),JOptionPane.ERROR_MESSAGE);
		} catch (PersonalDBException e) {
			JOptionPane.showMessageDialog(this,e.getMessageWithCause(),"Error",JOptionPane.ERROR_MESSAGE);			
		} catch (Throwable t) {
			handleException(t);
		}
	}
	/**
	 * Blank fields become null, which means no common value. A delta Keff that cannot be parsed
	 * shows an error and is also treated as null, and Go then carries on with that null.
	 */
	private KeffTableCommonValues parseCommonValues() {
		String codeName=getJTextFieldCommonCodeName().getText().trim();
		if(codeName.length()<=0) codeName=null;
		String dataLibrary=getJTextFieldCommonDataLibrary().getText().trim();
		if(dataLibrary.length()<=0) dataLibrary=null;
		String dKeffStr=getJTextFieldCommonDeltaKeff().getText().trim();
		BigDecimal dKeff=null;
		if(dKeffStr.length()<=0) {
			dKeffStr=null;
		} else {
			try {
				dKeff=new BigDecimal(dKeffStr);
			} catch(NumberFormatException e) {
				JOptionPane.showMessageDialog(this, "Cannot parse "+KeffTableColumnType.DKEFF.toGUIString(),getTitle(),JOptionPane.ERROR_MESSAGE);
				dKeff=null;
			}
		}
		return new KeffTableCommonValues(codeName, dataLibrary, dKeff);
	}
	/**
	 * Builds the header line with counts ("2 errors, 1 warning:") followed by a listing capped at
	 * ten messages, with errors first.
	 */
	private String buildErrorsWarningsShortMessage(
			SortedSet<String> errors,
			SortedSet<String> warnings) {
		StringBuilder sb=new StringBuilder();
		if(!errors.isEmpty()) {
			sb.append(errors.size()).append(" error").append(errors.size()>1?"s":"");
		}
		if(!warnings.isEmpty()) {
			sb
			.append(sb.length()>0?", ":"")
			.append(warnings.size())
			.append(" warning").append(warnings.size()>1?"s":"");
		}
		sb.append(":\n");
		// One counter spans both loops. With 3 errors and 12 warnings, the 3 errors and the first
		// 7 warnings are listed, then "...".
		int iMsg=1;
		for(String msg: errors) {
			sb.append("  ").append(msg).append("\n");
			if(++iMsg>10) {
				sb.append("  ...\n");break;
			}
		}
		for(String msg: warnings) {
			sb.append("  ").append(msg).append("\n");
			if(++iMsg>10) {
				sb.append("  ...\n");break;
			}
		}
		return sb.toString();
	}
	/**
	 * Same count header as the short form, then every error under "Error(s):" and every warning
	 * under "Warning(s):", with no limit; it is shown only on request from the three-way question.
	 */
	private String buildErrorsWarningsDetailedMessage(
			SortedSet<String> errors,
			SortedSet<String> warnings) {
		StringBuilder sb=new StringBuilder();
		if(!errors.isEmpty()) {
			sb.append(errors.size()).append(" error").append(errors.size()>1?"s":"");
		}
		if(!warnings.isEmpty()) {
			sb
			.append(sb.length()>0?", ":"")
			.append(warnings.size())
			.append(" warning").append(warnings.size()>1?"s":"");
		}
		sb.append(":\n");

		if(!errors.isEmpty()) {
			sb.append("Error(s):\n");
		}
		for(String msg: errors) {
			sb.append("  ").append(msg).append("\n");
		}
		
		if(!warnings.isEmpty()) {
			sb.append("Warning(s):\n");
		}
		for(String msg: warnings) {
			sb.append("  ").append(msg).append("\n");
		}
		return sb.toString();
	}
	/**
	 * Builds all three cards through getJPanelCards, restores the saved window values and adds the
	 * ESC handler; pack then sizes the window to the cards' preferred size.
	 */
	private void initialize() {
		try {
			setName("LoadKeffDialog");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setResizable(true);
			setSize(300, 500);
			setTitle(TITLE);
			setContentPane(getJPanelCards());
			Frames.initializeJDialog(this);
			WindowToolbox.addESCHandler(this);
			pack();
			// Focus goes to the paste area, whose sample text is already selected, so the first
			// paste replaces it.
			getJTextAreaPaste().requestFocusInWindow();
		} catch(Throwable t) {
			handleException(t);
		}
	}

	/**
	 * All unexpected failures go to the application-wide DiceErrorHandler instead of being shown
	 * locally.
	 */
	private void handleException(Throwable exception) {
		DiceErrorHandler.errorHandler.catchError(exception);
	}
	/**
	 * Saves the window values before disposing, on every path that closes the dialog: ESC, the
	 * close box and a successful Go.
	 */
	@Override
	public void dispose() {
		Frames.saveValues(this);
		super.dispose();
	}
	private CardLayout getCardLayout() {
		if(cardLayout==null) {
			cardLayout=new CardLayout();
		}
		return cardLayout;
	}
	/**
	 * Lazily builds the card container; because this also builds every card and its check boxes,
	 * initialize must run before any event handler.
	 */
	private JPanel getJPanelCards() {
		if(jPanelCards==null) {
			jPanelCards=new JPanel(getCardLayout());
			jPanelCards.setName("JPanelCards");
			jPanelCards.setBorder(new EmptyBorder(5,5,5,5));
			jPanelCards.add(getJPanelSource(),CARD_SOURCE);
			jPanelCards.add(getJPanelSeparators(),CARD_SEPARATORS);
			jPanelCards.add(getJPanelColumns(),CARD_COLUMNS);
		}
		return jPanelCards;
	}
	/**
	 * Bold title two points above, no, four points above the default font size, shown disabled so
	 * it reads as a caption rather than a control.
	 */
	private JLabel buildCardLabel(String text) {
		JLabel label=new JLabel(text);
		Font defaultFont=label.getFont();
		Font font=new Font(defaultFont.getName(),Font.BOLD,defaultFont.getSize()+4);
		label.setFont(font);
		label.setEnabled(false);
		return label;
	}
	private JPanel getJPanelSource() {
		if(jPanelSource==null) {
			jPanelSource=new JPanel(new GridBagLayout());
			jPanelSource.setName("JPanelSource");
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=0;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.CENTER;
				c.weightx=1.;
				c.insets=new Insets(0,0,0,5);
				jPanelSource.add(buildCardLabel("1/3 Data"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=1;
				c.gridy=0;
				c.anchor=GridBagConstraints.EAST;
				jPanelSource.add(getJButtonSourceNextStep(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=2;
				c.gridwidth=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.WEST;
				c.weightx=1.;
				c.insets=new Insets(5,0,0,0);
				jPanelSource.add(new JLabel("Paste your data below:"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=3;
				c.gridwidth=2;
				c.fill=GridBagConstraints.BOTH;
				c.weightx=1.;
				c.weighty=1.;
				jPanelSource.add(getJScrollPaste(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=4;
				c.gridwidth=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1.;
				c.weighty=0.;
				c.insets=new Insets(5,0,0,0);
				jPanelSource.add(new JLabel("or"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=5;
				c.gridwidth=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1.;
				c.weighty=0.;
				jPanelSource.add(getJButtonSourceLoadFile(),c);
			}
		}
		return jPanelSource;
	}
	private JButton getJButtonSourceNextStep() {
		if(jButtonSourceNextStep==null) {
			jButtonSourceNextStep=new JButton("Next step >>");
			jButtonSourceNextStep.setName("JButtonSourceNextStep");
			jButtonSourceNextStep.addActionListener(eventHandler);
		}
		return jButtonSourceNextStep;
	}
	private JScrollPane getJScrollPaste() {
		if(jScrollPaste==null) {
			jScrollPaste=new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaste.setViewportView(getJTextAreaPaste());
		}
		return jScrollPaste;
	}
	/**
	 * Starts with sample tab-separated rows showing the expected seven-field layout, so a first
	 * Next has something to parse.
	 */
	private JTextArea getJTextAreaPaste() {
		if(jTextAreaPaste==null) {
			jTextAreaPaste=new JTextArea();
			jTextAreaPaste.setName("JTextAreaPaste");
			jTextAreaPaste.setTabSize(8);
			jTextAreaPaste.setText(
					"PU-MET-FAST-042\t001\tSimplified Model\tKENO\tENDF/B-VI.8 Continuous\t2.00282\t0.00010\n"+
						"PU-MET-FAST-042\t001\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.00282\t0.00010\n"+
						"PU-MET-FAST-042\t002\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.0005\t0.00010\n"+
						"PU-MET-FAST-042\t003\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.00126\t0.00010\n"+
						"PU-MET-FAST-042\t004\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.0012\t0.00010\n"+
						"PU-MET-FAST-042\t005\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.00132\t0.00010\n"+
						"PU-MET-FAST-042\t006\tSimplified Model\tSCALE6.0\tENDF/B-VII.0\t2.00085\t0.00010"
			);
			// Selecting all the sample text lets a paste overwrite it in one step.
			jTextAreaPaste.selectAll();
		}
		return jTextAreaPaste;
	}
	private JButton getJButtonSourceLoadFile() {
		if(jButtonSourceLoadFile==null) {
			jButtonSourceLoadFile=new JButton("Load text file");
			jButtonSourceLoadFile.addActionListener(eventHandler);
		}
		return jButtonSourceLoadFile;
	}
	/**
	 * Builds card two; the check boxes fill rows 2 onward in enum declaration order, and the
	 * preview table takes the next row and all the extra space.
	 */
	private JPanel getJPanelSeparators() {
		if(jPanelSeparators==null) {
			jPanelSeparators=new JPanel(new GridBagLayout());
			jPanelSeparators.setName("JPanelSeparators");
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0; c.gridy=0;
				c.anchor=GridBagConstraints.WEST;
				jPanelSeparators.add(getJButtonSeparatorsPrevStep(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=1; c.gridy=0;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.CENTER;
				c.weightx=1.;
				c.insets=new Insets(0,5,0,5);
				jPanelSeparators.add(buildCardLabel("2/3 Separators"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=2; c.gridy=0;
				c.anchor=GridBagConstraints.EAST;
				jPanelSeparators.add(getJButtonSeparatorsNextStep(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=1;
				c.gridwidth=3;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.WEST;
				c.weightx=1.;
				c.insets=new Insets(5,0,0,0);
				jPanelSeparators.add(new JLabel("Your columns are separated by:"),c);
			}
			int iRow=2;
			// The map is created here, so the event handler and the separator accessors work only
			// after this panel has been built.
			jChkBoxesSeparators=new EnumMap<TextColumnsSeparator,JCheckBox>(TextColumnsSeparator.class);
			for(TextColumnsSeparator sep: TextColumnsSeparator.values()) {
				JCheckBox chkbox=new JCheckBox(sep.getLabel());
				chkbox.addActionListener(eventHandler);
				jChkBoxesSeparators.put(sep,chkbox);
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0; c.gridy=iRow++;
				c.gridwidth=3;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.WEST;
				c.weightx=1.;
				jPanelSeparators.add(chkbox,c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=iRow;
				c.gridwidth=3;
				c.fill=GridBagConstraints.BOTH;
				c.weightx=1.;
				c.weighty=1.;
				jPanelSeparators.add(getJScrollSeparators(),c);
			}
			
		}
		return jPanelSeparators;
	}
	private JButton getJButtonSeparatorsPrevStep() {
		if(jButtonSeparatorsPrevStep==null) {
			jButtonSeparatorsPrevStep=new JButton("<<");
			jButtonSeparatorsPrevStep.setName("JButtonSeparatorsPrevStep");
			jButtonSeparatorsPrevStep.addActionListener(eventHandler);
		}
		return jButtonSeparatorsPrevStep;
	}
	private JButton getJButtonSeparatorsNextStep() {
		if(jButtonSeparatorsNextStep==null) {
			jButtonSeparatorsNextStep=new JButton("Next step >>");
			jButtonSeparatorsNextStep.setName("JButtonSeparatorsNextStep");
			jButtonSeparatorsNextStep.addActionListener(eventHandler);
		}
		return jButtonSeparatorsNextStep;
	}
	private JScrollPane getJScrollSeparators() {
		if(jScrollSeparators==null) {
			jScrollSeparators=new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollSeparators.setViewportView(getJTableSeparators());
		}
		return jScrollSeparators;
	}
	private JTable getJTableSeparators() {
		if(jTableSeparators==null) {
			jTableSeparators=new JTable();
			jTableSeparators.setName("JTableSeparators");
			// Auto-resize is off so columns keep the widths set by sizeAllColumnsWidthToFit, and
			// the pane scrolls horizontally for wide tables.
			jTableSeparators.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		return jTableSeparators;
	}
	/**
	 * Builds card three: navigation row, a row of labels and text fields for the common code name,
	 * library and delta Keff, then the column table.
	 */
	private JPanel getJPanelColumns() {
		if(jPanelColumns==null) {
			jPanelColumns=new JPanel(new GridBagLayout());
			jPanelColumns.setName("JPanelColumns");
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=0;
				c.anchor=GridBagConstraints.WEST;
				jPanelColumns.add(getJButtonColumnsPrevStep(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=1;
				c.gridy=0;
				c.gridwidth=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.CENTER;
				c.weightx=1.;
				c.insets=new Insets(0,5,0,5);
				jPanelColumns.add(buildCardLabel("3/3 Columns"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=3; c.gridy=0;
				c.anchor=GridBagConstraints.EAST;
				jPanelColumns.add(getJButtonColumnsNextStep(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=1;
				c.gridy=1;
				c.anchor=GridBagConstraints.CENTER;
				jPanelColumns.add(new JLabel(KeffTableColumnType.CODENAME.toGUIString()),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=2;
				c.gridy=1;
				c.anchor=GridBagConstraints.CENTER;
				jPanelColumns.add(new JLabel(KeffTableColumnType.LIBRARY.toGUIString()),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=3;
				c.gridy=1;
				c.anchor=GridBagConstraints.CENTER;
				jPanelColumns.add(new JLabel(KeffTableColumnType.DKEFF.toGUIString()),c);
			}
			{
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=2;
				c.anchor=GridBagConstraints.WEST;
				jPanelColumns.add(new JLabel("Common : "),c);			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=1;
				c.gridy=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1.;
				c.insets=new Insets(0,0,0,5);
				jPanelColumns.add(getJTextFieldCommonCodeName(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=2;
				c.gridy=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1.;
				c.insets=new Insets(0,5,0,5);
				jPanelColumns.add(getJTextFieldCommonDataLibrary(),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=3;
				c.gridy=2;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1.;
				c.insets=new Insets(0,5,0,0);
				jPanelColumns.add(getJTextFieldCommonDeltaKeff(),c);
			}
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0;
				c.gridy=3;
				c.gridwidth=4;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.anchor=GridBagConstraints.WEST;
				c.weightx=1.;
				c.insets=new Insets(5,0,0,0);
				jPanelColumns.add(new JLabel("Describe your columns"),c);
			}
			{
				GridBagConstraints c=new GridBagConstraints();
				c.gridx=0; c.gridy=4;
				c.gridwidth=4;
				c.fill=GridBagConstraints.BOTH;
				c.weightx=1.;
				c.weighty=1.;
				jPanelColumns.add(getJScrollColumns(),c);
			}
		}
		return jPanelColumns;
	}
	private JButton getJButtonColumnsPrevStep() {
		if(jButtonColumnsPrevStep==null) {
			jButtonColumnsPrevStep=new JButton("<<");
			jButtonColumnsPrevStep.setName("JButtonColumnsPrevStep");
			jButtonColumnsPrevStep.addActionListener(eventHandler);
		}
		return jButtonColumnsPrevStep;
	}
	private JButton getJButtonColumnsNextStep() {
		if(jButtonColumnsNextStep==null) {
			jButtonColumnsNextStep=new JButton("Go!");
			jButtonColumnsNextStep.setName("JButtonColumnsNextStep");
			jButtonColumnsNextStep.addActionListener(eventHandler);
		}
		return jButtonColumnsNextStep;
	}
	/**
	 * Common-value fields; parseCommonValues trims them, and an empty field means the value must
	 * come from a column.
	 */
	public JTextField getJTextFieldCommonCodeName() {
		if(jTextFieldCommonCodeName==null) {
			jTextFieldCommonCodeName=new JTextField(12);
		}
		return jTextFieldCommonCodeName;
	}
	public JTextField getJTextFieldCommonDataLibrary() {
		if(jTextFieldCommonDataLibrary==null) {
			jTextFieldCommonDataLibrary=new JTextField(12);
		}
		return jTextFieldCommonDataLibrary;
	}
	public JTextField getJTextFieldCommonDeltaKeff() {
		if(jTextFieldCommonDeltaKeff==null) {
			jTextFieldCommonDeltaKeff=new JTextField(12);
		}
		return jTextFieldCommonDeltaKeff;
	}
	private JScrollPane getJScrollColumns() {
		if(jScrollColumns==null) {
			jScrollColumns=new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollColumns.setViewportView(getJTableColumns());
		}
		return jScrollColumns;
	}
	/**
	 * Validated cells get their own renderer by class; column 0 and row 0 get specific per-cell
	 * settings, row 0 holding the renderer and editor for picking each column's type.
	 */
	private JTable getJTableColumns() {
		if(jTableColumns==null) {
			jTableColumns=
				new JTablePerCellRenderersAndEditors();
			jTableColumns.setName("JTableColumns");
			jTableColumns.setAutoResizeMode(
					JTable.AUTO_RESIZE_OFF);
			jTableColumns.setDefaultRenderer(
					KeffTableValidatedCell.class,
					new KeffTableValidatedCellRenderer());
			jTableColumns.setColumnRendererAndEditor(0,null,null);
			jTableColumns.setRowRendererAndEditor(0,
					new KeffTableColumnTypeCellRenderer(),
					new KeffTableColumnTypeCellEditor());
		}
		return jTableColumns;
	}
}
