/*
 * Supplies the parameter for a critical-case similarity search on the sensitivity axis, where the
 * parameter is a BinarySensitivity parsed from a file the user picks. The PathEditor fires a
 * "path" property change, propertyChange parses the chosen file into the sensitivity field, and
 * buildSimilarityParam hands that field to the search. A parse failure leaves the field null and
 * shows an error dialog. The Display button is created lazily and enabled after a successful load.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.service.CritSimilaritySensitivityService;
import org.brametro.handbook.app.gui.similar.HandbookSimilarException;
import org.brametro.handbook.app.gui.similar.HandbookSimilarSubpanel;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * Tool for similarity search crit case => sensitivity.
 */
public class CritSimilarSensitivityPanel
    extends HandbookSimilarSubpanel<BinarySensitivity, CritCaseId, CritSimilarityAxis>
    implements PropertyChangeListener, ActionListener {

  private PathEditor pathEditor;

  private JButton jButtonDisplay;

  /**
   * Last successfully parsed file; shared between propertyChange, which writes it, and
   * buildSimilarityParam, which reads it.
   */
  private BinarySensitivity sensitivity;

  public CritSimilarSensitivityPanel() {
    super(CritSimilarityAxis.SENSITIVITY);
  }

  public String getSimilarLabel() {
    return "Sensitivity";
  }

  @Override
  public CritSimilaritySensitivityService getSimilarityService() {
    return Dice.dbConnectionManager.getCurrentConnection().getCritSimilaritySensitivityService();
  }

  /**
   * Returns the same instance on every call until another path is chosen.
   */
  @Override
  public BinarySensitivity buildSimilarityParam() throws HandbookSimilarException {
    if (sensitivity == null) {
      throw new HandbookSimilarException("Please select a sensitivity file");
    }
    return sensitivity;
  }

  protected JPanel buildJPanelParams() throws Exception {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.insets = new Insets(2, 5, 0, 5);
      p.add(getPathEditor(), gbc);
    }
    return p;
  }


  private PathEditor getPathEditor() {
    if (pathEditor == null) {
      pathEditor = new PathEditor(JFileChooser.FILES_ONLY);
      pathEditor.setLabel("Select sensitivity file:");
      pathEditor.setSettingsKeyLastDir("last_dir.similarity.sensitivity");
      // Only changes of the "path" property reach propertyChange.
      pathEditor.addPropertyChangeListener("path", this);
    }
    return pathEditor;
  }

  private JButton getJButtonDisplay() {
    if (jButtonDisplay == null) {
      jButtonDisplay = new JButton("Display");
      jButtonDisplay.setEnabled(false);
      jButtonDisplay.addActionListener(this);
    }
    return jButtonDisplay;
  }


  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // The field is cleared before parsing so that a failed load makes buildSimilarityParam throw
    // instead of searching with the previous file's data.
    if (evt.getSource() == getPathEditor()) {
      sensitivity = null;
      File sensitivityFile = getPathEditor().getFile();
      try {
        // The checked format and I/O errors show their message, and any other Throwable shows
        // toString, which includes the class name.
        sensitivity = BinarySensitivityConverter.convert(new FileInputStream(sensitivityFile));
        getJButtonDisplay().setEnabled(true);
      }
      catch (SensitivityFormatException e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (IOException e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      catch (Throwable t) {
        JOptionPane.showMessageDialog(this, t.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == getJButtonDisplay()) {
      JOptionPane.showMessageDialog(this, "TODO");
    }
  }
}
