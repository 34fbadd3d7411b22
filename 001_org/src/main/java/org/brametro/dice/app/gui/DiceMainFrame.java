/*
 * Builds the application's main window: a menu bar with File, the database connection menu, one
 * menu per plugin and Help, placed over a tabbed pane with four fixed theme tabs followed by one
 * tab per plugin, plus a one-line status bar. Each getter creates its component on the first call
 * and caches it in a field, so initialize only has to call them in order: menu bar, then content
 * pane, then one onTabChange. A single shared EventHandler reruns onTabChange whenever the tab
 * selection changes or the selected panel's "save_as" action changes. onTabChange enables only the
 * active plugin's menu and keeps File > Save As in step with that panel's action. Closing the
 * window or choosing Exit saves window positions and frame values, shuts the application down and
 * ends the JVM.
 */
package org.brametro.dice.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.app.HandbookHelper;
import org.brametro.dice.app.gui.connection.DBConnectionManagerMenu;
import org.brametro.dice.app.gui.theme.alarm.AlarmPanel;
import org.brametro.dice.app.gui.theme.crit.CritPanel;
import org.brametro.dice.app.gui.theme.crit.matrix.MatrixPanel;
import org.brametro.dice.app.gui.theme.fund.FundPanel;
import org.brametro.dice.app.plugins.DICEPluginInterface;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.KeyboardShortcuts;
import org.brametro.tools.WindowToolbox;

public class DiceMainFrame extends AbstractMainFrame implements StatusBarInterface {

	private static final Logger logger = Logger.getLogger( DiceMainFrame.class );

	private JMenuBar jMenuBar;
	private JMenu jMenuFile;
	private JMenu jMenuHelp;
	private DBConnectionManagerMenu dbConnectionManagerMenu;
	private Action actionFileSaveAs;
	private Action actionFileQuickOpen;
	private Action actionFileLiveUpdate;
	private Action actionFileSettings;
	private Action actionFileExit;
	private Action actionHelpHandbookUserguide;
	private Action actionHelpDisclaimer;
	private Action actionHelpAbout;
	private JPanel jContentPane;
	private JTabbedPane jTabbedPane;
	private CritPanel critThemePanel;
	private AlarmPanel alarmThemePanel;
	private FundPanel fundThemePanel;
	private MatrixPanel matrixPanel;
	/**
	 * Maps a tab index to the plugin whose panel sits in that tab; getJTabbedPane fills it, and
	 * onTabChange reads it to pick the one plugin menu to enable. The fixed theme tabs 0 to 3
	 * never have an entry.
	 */
	private Map<Integer,DICEPluginInterface> pluginsTabsMap;
	private JLabel jLabelStatusBar;

	/**
	 * A single instance serves as the window listener, the tab change listener and the listener of
	 * the selected panel's "save_as" action.
	 */
	private class EventHandler implements WindowListener, ChangeListener, PropertyChangeListener {
		@Override public void windowActivated( WindowEvent e ) {}
		@Override public void windowClosed( WindowEvent e ) {}
		@Override public void windowClosing( WindowEvent e ) { onWindowClosing(); }
		@Override public void windowDeactivated( WindowEvent e ) {}
		@Override public void windowDeiconified( WindowEvent e ) {}
		@Override public void windowIconified( WindowEvent e ) {}
		@Override public void windowOpened( WindowEvent e ) {}
		
		@Override public void stateChanged( ChangeEvent e ) { 
			if( e.getSource().equals( getJTabbedPane() ) )
				onTabChange();}

		@Override public void propertyChange( PropertyChangeEvent e ) { onTabChange(); }
	};
	/**
	 * One instance is shared so that the removePropertyChangeListener call in onTabChange matches
	 * the exact listener added earlier and can drop it before adding it again.
	 */
	private EventHandler eventHandler = new EventHandler();

	
	public DiceMainFrame() throws HeadlessException { initialize(); }

	public DiceMainFrame( GraphicsConfiguration gc ) {
		super( gc ); 
		initialize();
	}
	
	/**
	 * Any Throwable during setup goes to the application error handler instead of propagating, so
	 * the constructor still returns a frame, possibly half built.
	 */
	private void initialize() {
		// The map must exist before getJContentPane runs, because building the tabs puts plugin
		// entries into it; with any plugin loaded, creating it later would fail with a
		// NullPointerException.
		this.pluginsTabsMap = new HashMap<Integer,DICEPluginInterface>();
		try {
			setName( "DiceMainFrame" );
			setTitle( Versions.getAppName() );
			setSize( new Dimension( 800, 600 ) );
			setJMenuBar( getJMenuBarDice() );
			setContentPane( getJContentPane() );
			// Run once by hand here because the tab change listener only fires on later
			// selections; this sets the first enabled state of the plugin menus and Save As.
			onTabChange();
			addWindowListener( eventHandler );
			
			Frames.initializeJFrame( DiceMainFrame.class, this, "/images/dice32x32.gif" );
			
		} catch (Throwable t) { DiceErrorHandler.errorHandler.catchError( t ); }
	}

	private JMenuBar getJMenuBarDice() {
		if( jMenuBar == null ) {
			jMenuBar = new JMenuBar();
			jMenuBar.add( getJMenuFile() );
			jMenuBar.add( getDbConnectionManagerMenu() );
			// Plugin menus go between the connection menu and Help, in the order the plugin
			// manager returns them, and each menu's text is replaced by its plugin's name.
			List<DICEPluginInterface> plugins = Dice.pluginsManager.getPlugins();
			for (DICEPluginInterface plugin : plugins) {
				JMenu pluginMenu = plugin.getDICEPluginMenu();
				pluginMenu.setText( plugin.getDICEPluginName() );
				jMenuBar.add( pluginMenu );
			}
			jMenuBar.add( getJMenuHelp() );
		}
		return jMenuBar;
	}	

	private JMenu getJMenuFile() {
		if( jMenuFile == null ) {
			jMenuFile = new JMenu( "File" );
			jMenuFile.setMnemonic( KeyEvent.VK_F );
			jMenuFile.add( new JMenuItem( getActionFileSaveAs() ) );
			jMenuFile.add( new JMenuItem( getActionFileQuickOpen() ) );
			jMenuFile.add( new JSeparator() );
			jMenuFile.add( new JMenuItem( getActionFileSettings() ) );
			jMenuFile.add( new JSeparator() );
			jMenuFile.add( new JMenuItem( getActionFileLiveUpdate() ) );
			jMenuFile.add( new JSeparator() );
			jMenuFile.add( new JMenuItem( getActionFileExit() ) );
		}
		return jMenuFile;
	}

	private Action getActionFileSaveAs() {
		if( actionFileSaveAs == null ) {
			actionFileSaveAs = new AbstractAction( "Save As..." ) {
				@Override public void actionPerformed( ActionEvent e ) { 
				try {
					// The first inserted tab becomes selected automatically, so the index is at
					// least 0. Tabs are only ever appended in increasing order, so the child at
					// that index is the tab's panel.
					int tab = getJTabbedPane().getSelectedIndex();
					JPanel selectedPanel = (JPanel)jTabbedPane.getComponent( tab );
					ActionMap actionMap = selectedPanel.getActionMap();
					// A panel offers its save logic under the "save_as" key of its ActionMap; a
					// missing or disabled action shows the warning dialog instead.
					Action panelSaveAsAction = actionMap.get( "save_as" );
					if( panelSaveAsAction != null && panelSaveAsAction.isEnabled() ) {
						panelSaveAsAction.actionPerformed( e );
					} else {
						JOptionPane.showMessageDialog( DiceMainFrame.this, "Nothing can be saved", Versions.getAppName(), JOptionPane.WARNING_MESSAGE );
					}
				} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); }
				} };
		} 
		// The accelerator uses the toolkit's menu shortcut modifier, which is Ctrl on most
		// platforms and Command on macOS. It is set again on every call to this getter.
		actionFileSaveAs.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
		return actionFileSaveAs;
	}

	private Action getActionFileQuickOpen() {
		if( actionFileQuickOpen == null ) {
			actionFileQuickOpen = new AbstractAction( "Open handbook PDF..." ) {
				@Override public void actionPerformed( ActionEvent e ) { 
					try {
						// A new handbook quick-open window is created on every invocation.
						HandbookQuickOpen handbookQuickOpen = new HandbookQuickOpen();
						handbookQuickOpen.setVisible( true );
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };
		} 
		actionFileQuickOpen.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_P );
		actionFileQuickOpen.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
		return actionFileQuickOpen;
	}
	
	private Action getActionFileSettings() {
		if( actionFileSettings == null ) {
			actionFileSettings = new AbstractAction( "Settings..." ) {
				@Override public void actionPerformed( ActionEvent e ) {
					try {
						SettingsDialog dialog = new SettingsDialog( DiceMainFrame.this, true );
						Frames.initializeJDialog( dialog );
						dialog.setVisible( true );
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };
		}
		return actionFileSettings;
	}

	private Action getActionFileLiveUpdate() {
		if( actionFileLiveUpdate == null ) {
			actionFileLiveUpdate = new AbstractAction( "Check update..." ) {
				@Override public void actionPerformed( ActionEvent e ) { 
					try {
						Dice.liveUpdate();
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };
		}
		actionFileLiveUpdate.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_U );
		return actionFileLiveUpdate;
	}
	
	private Action getActionFileExit() {
		if( actionFileExit == null ) {
			actionFileExit = new AbstractAction( "Exit" ) {
				// Exit takes the same path as closing the window, so panel positions and frame
				// values are saved before the JVM stops.
				@Override public void actionPerformed( ActionEvent e ) { onWindowClosing(); } };
		}
		actionFileExit.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_X );
		actionFileExit.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
		return actionFileExit;
	}

	private JMenu getJMenuHelp() {
		if( jMenuHelp == null ) {
			jMenuHelp = new JMenu( "Help" );
			jMenuHelp.setMnemonic( KeyEvent.VK_H );
			jMenuHelp.add( new JMenuItem( getActionHelpHandbookUserguide() ) );
			jMenuHelp.add( new JMenuItem( getActionHelpDisclaimer() ) );
			jMenuHelp.add( new JMenuItem( getActionHelpAbout() ) );
			
			List<DICEPluginInterface> plugins = Dice.pluginsManager.getPlugins();
			// The loop variable is final so the anonymous action can capture it; each plugin gets
			// its own "About <name>" entry after the three built-in items.
			for (final DICEPluginInterface plugin : plugins) {
				Action action = new AbstractAction( "About " + plugin.getDICEPluginName() ) {
					@Override public void actionPerformed( ActionEvent e ) { plugin.showAboutDialog(); } };
				JMenuItem menuItem = new JMenuItem( action );
				jMenuHelp.add( menuItem );			
			}
		}
		return jMenuHelp;
	}
	
	private Action getActionHelpHandbookUserguide() {
		if( actionHelpHandbookUserguide == null ) {
			actionHelpHandbookUserguide = new AbstractAction( "User's Manual" ) {
				@Override public void actionPerformed( ActionEvent e ) {
					try {
						// The path comes from the "handbook.userguide" setting. Existence and
						// readability are checked separately so the dialog can say which one
						// failed, and it shows the absolute path so a relative setting can be
						// traced.
						File pdf = new File( Settings.getString( "handbook.userguide" ) );
						if( !pdf.exists() ) {
							JOptionPane.showMessageDialog( DiceMainFrame.this, "Cannot find User's Manual PDF\n" + pdf.getAbsolutePath(), Versions.getAppName(), JOptionPane.ERROR_MESSAGE );
							return;
						}
						if( !pdf.canRead() )  {
							JOptionPane.showMessageDialog( DiceMainFrame.this, "Cannot read User's Manual PDF\n" + pdf.getAbsolutePath(), Versions.getAppName(), JOptionPane.ERROR_MESSAGE );
							return;
						}
						HandbookHelper.openPDF( DiceMainFrame.this, pdf );
						
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };
		}
		actionHelpHandbookUserguide.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_U );
		// The user's manual takes the shared help keystroke, while About takes the menu modifier
		// plus F1.
		actionHelpHandbookUserguide.putValue( Action.ACCELERATOR_KEY, KeyboardShortcuts.getKeyStrokeHelp() );
		return actionHelpHandbookUserguide;
	}
	
	private Action getActionHelpDisclaimer() {
		if( actionHelpDisclaimer == null ) {
			actionHelpDisclaimer = new AbstractAction( "Disclaimer" ) {
				@Override public void actionPerformed( ActionEvent e ) {
					try {
						MessageBox box = new MessageBox( "disclaimer.message", false );
						box.setVisible( true );
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };
		}
		actionHelpDisclaimer.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_D );
		return actionHelpDisclaimer;
	}
	
	private Action getActionHelpAbout() {
		if( actionHelpAbout == null ) {
			actionHelpAbout = new AbstractAction( "About " + Versions.getAppName() ) {
				@Override public void actionPerformed( ActionEvent e ) {
					try {
						AboutBox about = new AboutBox();
						Frames.initializeJFrame( AboutBox.class, about, "/images/dice32x32.gif" );
						WindowToolbox.centerWindowOnScreen( about );
						about.setVisible( true );
					} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); } } };			
		}
		actionHelpAbout.putValue( Action.MNEMONIC_KEY, KeyEvent.VK_A );	
		actionHelpAbout.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_F1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
		return actionHelpAbout;
	}

	
	private DBConnectionManagerMenu getDbConnectionManagerMenu() {
		if( dbConnectionManagerMenu == null )
			dbConnectionManagerMenu = new DBConnectionManagerMenu();
		return dbConnectionManagerMenu;
	}
	
	private JPanel getJContentPane() {
		if( jContentPane == null ) {
			jContentPane = new JPanel();
			jContentPane.setLayout( new BorderLayout() );
			jContentPane.add( getJTabbedPane(), BorderLayout.CENTER );
			jContentPane.add( getJLabelStatusBar(), BorderLayout.SOUTH );
		}
		return jContentPane;
	}

	private JTabbedPane getJTabbedPane() {
		if( jTabbedPane == null ) {
			// The four theme tabs take indexes 0 to 3, so plugins continue from 4. Because the map
			// key is stored before tab++, it equals the plugin's tab index; with two plugins the
			// map holds {4, 5}.
			int tab = 0;
			jTabbedPane = new JTabbedPane();
			jTabbedPane.insertTab("     Critical / Subcritical     ", null, getCritThemePanel(), null, tab++);
			jTabbedPane.insertTab("     Alarm / Shielding     ", null, getAlarmThemePanel(), null, tab++);
			jTabbedPane.insertTab("     Fundamental Physics     ", null, getFundThemePanel(), null, tab++);
			jTabbedPane.insertTab("     Correlation Matrix     ", null, getMatrixPanel(), null, tab++);

			List<DICEPluginInterface> plugins = Dice.pluginsManager.getPlugins();
			for (final DICEPluginInterface plugin : plugins) {
				String tabTitle = plugin.getDICEPluginName();
				if( tabTitle == null )
					tabTitle = plugin.getClass().toString();
				JPanel pluginPanel = plugin.getDICEPluginPanel();
				pluginsTabsMap.put( tab, plugin );
				jTabbedPane.insertTab("     " + tabTitle + "     ", null, pluginPanel, null, tab++);
			}

			// The listener is added only after every tab is inserted. Selecting the first tab
			// during insertion therefore fires no onTabChange while the tabs and the map are still
			// being filled.
			jTabbedPane.addChangeListener( eventHandler );
		}
		return jTabbedPane;
	}

	private AbstractThemePanel getCritThemePanel() {
		if( critThemePanel == null )
			critThemePanel = new CritPanel( this );
		return critThemePanel;
	}
	private AbstractThemePanel getAlarmThemePanel() {
		if( alarmThemePanel == null )
			alarmThemePanel = new AlarmPanel( this );
		return alarmThemePanel;
	}
	private AbstractThemePanel getFundThemePanel() {
		if( fundThemePanel == null )
			fundThemePanel = new FundPanel( this );
		return fundThemePanel;
	}
	private MatrixPanel getMatrixPanel() {
		if( matrixPanel == null )
			matrixPanel = new MatrixPanel( this );
		return matrixPanel;
	}
	
	private JLabel getJLabelStatusBar() {
		if( jLabelStatusBar == null ) {
			jLabelStatusBar = new JLabel();
			jLabelStatusBar.setText( " " );
		}
		return jLabelStatusBar;
	}
	
	/**
	 * This relies on initialize having built the tabs, since the three theme panel fields are used
	 * directly. The order is: panel positions, then frame values, then application shutdown, then
	 * exit. If any step throws, the error handler gets it and System.exit is not reached, so the
	 * window stays open.
	 */
	private void onWindowClosing() {
		try {
			critThemePanel.saveWindowPosition();
			alarmThemePanel.saveWindowPosition();
			fundThemePanel.saveWindowPosition();
			Frames.saveValues( this );
			Dice.shutdown();
			System.exit( 0 );
		} catch( Throwable t ) { DiceErrorHandler.errorHandler.catchError( t ); }
	}

	/**
	 * An empty message becomes a single space so the label keeps one line of height in the SOUTH
	 * slot; a null message throws a NullPointerException at length().
	 */
	@Override public void setStatusBarMessage( String msg ) { getJLabelStatusBar().setText( msg.length()>0 ? msg : " " ); }
	
	/**
	 * Called from initialize, from tab switches and from property changes of a panel's "save_as"
	 * action; every call recomputes all state from the currently selected tab, so calling it
	 * repeatedly is harmless.
	 */
	private void onTabChange() {
		int tab = getJTabbedPane().getSelectedIndex();
		JPanel selectedPanel = (JPanel)jTabbedPane.getComponent( tab );
		// disable action menus
		List<DICEPluginInterface> plugins = Dice.pluginsManager.getPlugins();
		for (final DICEPluginInterface plugin : plugins) {
			// Every plugin menu is disabled first, so while a theme tab (0 to 3) is selected no
			// plugin menu stays enabled.
			plugin.getDICEPluginMenu().setEnabled( false );
		}
		
		// enable action menu for plugin active tab
		if( pluginsTabsMap.containsKey( tab ) ) {
			DICEPluginInterface plugin = pluginsTabsMap.get( tab );
			plugin.getDICEPluginMenu().setEnabled( true );
		}
		
		ActionMap actionMap = selectedPanel.getActionMap();
		Action panelSaveAsAction = actionMap.get( "save_as" );
		// The menu follows the panel's action while the tab is selected; the Save As action still
		// checks the panel's action when invoked.
		if( panelSaveAsAction != null ) {
			// Removing before adding keeps a single registration when the same panel is selected
			// again. Listeners left on panels that are no longer selected only trigger a recompute
			// from the current tab.
			panelSaveAsAction.removePropertyChangeListener( eventHandler );
			panelSaveAsAction.addPropertyChangeListener( eventHandler );
		}
		// Save As is enabled only when the selected panel has a "save_as" action and that action
		// is itself enabled.
		getActionFileSaveAs().setEnabled( panelSaveAsAction != null && panelSaveAsAction.isEnabled() );
	}
	
}
