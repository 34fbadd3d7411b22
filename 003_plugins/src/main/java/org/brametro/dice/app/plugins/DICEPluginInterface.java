/*
 * Contract for a plugin, which supplies its name, a Swing panel and menu, an about dialog, and
 * hooks for startup with a username and for database connection changes.
 */
package org.brametro.dice.app.plugins;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * <code>DICEPluginInterface</code> sollte von den verschiedenen Plugin-Klassen
 * implementiert werden.
 * 
 */
public interface DICEPluginInterface {

	public String getDICEPluginName();

	public JPanel getDICEPluginPanel();

	public JMenu getDICEPluginMenu();
	
	public void showAboutDialog();

	public void initDICEPlugin(String username);
	
	public void onDBConnectionChanged(String connectionName);

}
