package org.brametro.dice.app.gui.theme.crit.plots;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.settings.Settings;

/**
 * Bloc auxiliaire de boite de dialogue de sélection de fichier d'import personnalisée qui permet de choisir le format de fichier parmi une liste.
 */
public class PlotFileChooserAccessory extends JPanel {

	private Object[] availableFormats;
	private JLabel jLabelFormat;
	private ButtonGroup buttonGroupFormat;
	private Map<Object, JRadioButton> jRadioButtons;

	/**
	 * Constructeur.
	 * @param availableFormats Formats présentés à l'utilisateur pour qu'il choisisse le format de fichier actuel ; non <code>null</code>.
	 */
	public PlotFileChooserAccessory(Object[] availableFormats) {
		this.availableFormats = availableFormats;
		jRadioButtons = new HashMap<Object, JRadioButton>();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		
		// Any Throwable while building goes to the error handler and may leave the panel partly
		// built.
		try {
			this.setName("PlotFileChooserAccessory");
			this.setLayout(new GridBagLayout());
	
			int iY = 0;
			
			// With no formats the panel stays empty and getSelectedFormat throws.
			if(availableFormats.length > 0) {
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = iY++;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(4, 8, 3, 4);
				add(getJLabelFormat(), gbc);
				
				// Formats are stacked one per row in array order, below the label.
				for(Object fmt : availableFormats) {
					gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = iY++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets(3, 4, 3, 4);
					// The first format is selected now. settingsRestoreState may later replace
					// that choice.
					add(getJRadioButton(fmt), gbc);
				}
				
				// Sélection par défaut (si rien de configuré, sera aussi la dernière)
				getJRadioButton(availableFormats[0]).setSelected(true);
			}
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void handleException(Throwable exception) {
		DiceErrorHandler.errorHandler.catchError(exception);
	}

	private JLabel getJLabelFormat() {
		if (jLabelFormat == null) {
			jLabelFormat = new JLabel("Format:");
			jLabelFormat.setName("JLabelFormat");
		}
		return jLabelFormat;
	}

	private ButtonGroup getButtonGroupFormat() {
		if (buttonGroupFormat == null) {
			buttonGroupFormat = new ButtonGroup();
		}
		return buttonGroupFormat;
	}

	/**
	 * Buttons are cached by format, so the format's equals and hashCode decide identity. Equal
	 * formats share one button. All buttons join one group, so at most one is selected.
	 */
	private JRadioButton getJRadioButton(Object format) {
		JRadioButton rb = jRadioButtons.get(format);
		if (rb == null) {
			rb = new JRadioButton();
			rb.setName("JRadioButton_" + format);
			rb.setText(String.valueOf(format));
			getButtonGroupFormat().add(rb);
			jRadioButtons.put(format, rb);
		}
		return rb;
	}
	
	/**
	 * Retourne le format sélectionné par l'utilisateur.
	 * @return Format sélectionné ; jamais <code>null</code>.
	 */
	public Object getSelectedFormat() {
		// Formats are checked in array order, and the first selected one is returned.
		for(Object format : availableFormats) {
			JRadioButton rb = getJRadioButton(format);
			if(rb.isSelected()) {
				return format;
			}
		}
		
		throw new IllegalStateException("No selected format : " + availableFormats.length + " available format(s)");
	}

	/**
	 * Restaure l'état précédent du composant à partir de la configuration de l'outil.
	 * Ceci permet d'être revenu sur les derniers choix de l'utilisateur.
	 * @param settingsKeysPrefix Préfixe aux clés de valeurs de configuration utilisées pour persister l'état du composant.
	 */
	public void settingsRestoreState(String settingsKeysPrefix) {
		// Formats are matched by their text, as stored below. A stored value matching no format
		// leaves the current selection.
		String key = settingsKeysPrefix + "last_format";
		if(Settings.hasValue(key)) {
			String lastFormatStr = Settings.getString(key);
			for(Object format : availableFormats) {
				if(String.valueOf(format).equals(lastFormatStr)) {
					JRadioButton rb = getJRadioButton(format);
					rb.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Enregistre l'état actuel du composant dans la configuration de l'outil.
	 * Ceci permet de retrouver ces informations lors d'une future configuration (cf. {@link #settingsRestoreState(String)}).
	 * @param settingsKeysPrefix Préfixe aux clés de valeurs de configuration utilisées pour persister l'état du composant.
	 */
	public void settingsStoreState(String settingsKeysPrefix) {
		// Nothing is written when no button is selected.
		String key = settingsKeysPrefix + "last_format";
		for(Object format : availableFormats) {
			JRadioButton rb = getJRadioButton(format);
			if(rb.isSelected()) {
				Settings.setString(key, String.valueOf(format));
				break;
			}
		}
	}



}
