/*
 * A minimal plugin for the DICE plugin interface. The constructor builds the panel and menu once,
 * and the getters hand out those same instances. Both initDICEPlugin and onDBConnectionChanged
 * write the connection string into the label.
 */
package example.plugin;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brametro.dice.app.plugins.DICEPluginInterface;

/**
 * A short example plugin: a panel with a label showing the current connection, a menu with one
 * item, and an About dialog. Its JAR names this class in the manifest attribute Dice-Plugin-Class.
 */
public class ExamplePlugin implements DICEPluginInterface {

	private final JLabel connectionLabel = new JLabel();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JMenu menu = new JMenu("Example");

	public ExamplePlugin() {
		// The label must stay the panel's first component, because DicePluginsManagerTest reads it
		// through getComponent(0).
		panel.add(connectionLabel, BorderLayout.NORTH);
		JMenuItem item = new JMenuItem("Show connection");
		// The label is read at click time, so the dialog shows the latest connection.
		item.addActionListener(e -> JOptionPane.showMessageDialog(panel, connectionLabel.getText()));
		menu.add(item);
	}

	@Override
	public String getDICEPluginName() {
		return "Example plugin";
	}

	@Override
	public JPanel getDICEPluginPanel() {
		return panel;
	}

	@Override
	public JMenu getDICEPluginMenu() {
		return menu;
	}

	@Override
	public void showAboutDialog() {
		JOptionPane.showMessageDialog(panel, "Example plugin for DICE", "About the example plugin",
				JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void initDICEPlugin(String connection) {
		onDBConnectionChanged(connection);
	}

	@Override
	public void onDBConnectionChanged(String connection) {
		// A null connection reads "Current connection: none".
		connectionLabel.setText("Current connection: " + (connection == null ? "none" : connection));
	}
}
