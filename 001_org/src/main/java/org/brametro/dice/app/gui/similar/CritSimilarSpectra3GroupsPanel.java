/*
 * Provides the parameter form for a critical-case similarity search on 3-groups spectra. The user
 * chooses a type among capture, fission and flux and enters thermal, intermediate and fast
 * percentages. buildSimilarityParam checks that each value is in [0, 100] and that the three sum
 * exactly to 100, then converts them to fractions for a ThreeGroupsSpectra. The fields start at
 * 60, 30 and 10, which already pass these checks. BigDecimal is used throughout, so sums and
 * conversions are exact decimals.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.balance.ThreeGroupsSpectra;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.service.CritSimilaritySpectra3GroupsService;
import org.brametro.handbook.app.gui.similar.HandbookSimilarException;
import org.brametro.handbook.app.gui.similar.HandbookSimilarSubpanel;
import org.brametro.tools.JTextFieldToolbox;

/**
 * Tool for similarity search crit case => 3 groups spectra.
 */
public class CritSimilarSpectra3GroupsPanel
    extends HandbookSimilarSubpanel<ThreeGroupsSpectra, CritCaseId, CritSimilarityAxis> {

  /**
   * Holds lowercase strings, which buildSimilarityParam upper-cases to pick the
   * ThreeGroupsSpectra.Type constant, e.g. "flux" becomes FLUX.
   */
  private JComboBox jComboBoxType;

  private JTextField jTextFieldThermal;
  private JTextField jTextFieldInter;
  private JTextField jTextFieldFast;

  public CritSimilarSpectra3GroupsPanel() {
    super(CritSimilarityAxis.SPECTRA_3_GROUPS);
  }

  public String getSimilarLabel() {
    return "3-groups percent spectra";
  }

  @Override
  public CritSimilaritySpectra3GroupsService getSimilarityService() {
    return Dice.dbConnectionManager.getCurrentConnection().getCritSimilaritySpectra3GroupsService();
  }

  /**
   * compareTo ignores scale, so 60.0 + 30 + 10 = 100.0 passes where equals would fail. Exact
   * decimal addition means 33.3 + 33.3 + 33.4 also passes, while 60.5 + 30 + 10 is rejected with
   * "actual sum is 100.5". movePointLeft(2) turns 60 into 0.60 and 12.5 into 0.125.
   */
  @Override
  public ThreeGroupsSpectra buildSimilarityParam() throws HandbookSimilarException {
    BigDecimal pcThermal = safeParse(getJTextFieldThermal(), "thermal");
    BigDecimal pcInter = safeParse(getJTextFieldInter(), "inter");
    BigDecimal pcFast = safeParse(getJTextFieldFast(), "fast");
    BigDecimal sum = pcThermal.add(pcInter).add(pcFast);
    if (sum.compareTo(new BigDecimal("100")) != 0) {
      throw new HandbookSimilarException("3-groups sum should be 100 (actual sum is " + sum + ")");
    }
    return new ThreeGroupsSpectra(
        ThreeGroupsSpectra.Type.valueOf(getJComboBoxType().getSelectedItem().toString().toUpperCase()),
        pcThermal.movePointLeft(2), // pcThermal / 100
        pcInter.movePointLeft(2), // pcInter / 100
        pcFast.movePointLeft(2)); // pcFast / 100
  }

  /**
   * Trimmed empty text is rejected first; the BigDecimal constructor then throws
   * NumberFormatException for text like "abc". Bounds are inclusive: 0 and 100 pass, -0.1 is
   * reported as negative, and 100.01 is reported as out of [0, 100]. Scientific forms such as
   * "1E+2" parse to 100.
   */
  private BigDecimal safeParse(JTextField tf, String label) throws HandbookSimilarException {
    String str = tf.getText().trim();
    if (str.length() <= 0) {
      throw new HandbookSimilarException("Please enter a value for 3-groups " + label);
    }
    try {
      BigDecimal r = new BigDecimal(str);
      if (r.signum() < 0) {
        throw new HandbookSimilarException("3-groups " + label + " is negative");
      }
      if (r.compareTo(new BigDecimal("100")) > 0) {
        throw new HandbookSimilarException("3-groups " + label + " must be in [0, 100]");
      }
      return r;
    }
    catch (NumberFormatException e) {
      throw new HandbookSimilarException("3-groups " + label + " is invalid");
    }
  }

  /**
   * One row of nine cells: type label and combo, three label/field pairs, then the "(in %)" unit
   * label with 5 pixels on both sides.
   */
  protected JPanel buildJPanelParams() throws Exception {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 2);
      p.add(new JLabel("Type:"), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      p.add(getJComboBoxType(), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 2);
      p.add(new JLabel("Thermal:"), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 3;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      p.add(getJTextFieldThermal(), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 4;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 2);
      p.add(new JLabel("Intermediate:"), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 5;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      p.add(getJTextFieldInter(), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 6;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 2);
      p.add(new JLabel("Fast:"), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 7;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      p.add(getJTextFieldFast(), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 8;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 5);
      p.add(new JLabel("(in %)"), gbc);
    }
    return p;
  }

  private JComboBox getJComboBoxType() {
    if (jComboBoxType == null) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      model.addElement("capture");
      model.addElement("fission");
      model.addElement("flux");
      jComboBoxType = new JComboBox(model);
    }
    return jComboBoxType;
  }

  private JTextField getJTextFieldThermal() {
    if (jTextFieldThermal == null) {
      // Four columns wide; the minimum size is pinned to the preferred size so GridBagLayout
      // cannot shrink the field when space is short.
      jTextFieldThermal = new JTextField(4);
      jTextFieldThermal.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldThermal.setMinimumSize(jTextFieldThermal.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldThermal);
      // Together with 30 and 10 in the other fields this sums to 100, so a search can run without
      // editing any value.
      jTextFieldThermal.setText("60");
    }
    return jTextFieldThermal;
  }

  private JTextField getJTextFieldInter() {
    if (jTextFieldInter == null) {
      jTextFieldInter = new JTextField(4);
      jTextFieldInter.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldInter.setMinimumSize(jTextFieldInter.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldInter);
      jTextFieldInter.setText("30");
    }
    return jTextFieldInter;
  }

  private JTextField getJTextFieldFast() {
    if (jTextFieldFast == null) {
      jTextFieldFast = new JTextField(4);
      jTextFieldFast.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldFast.setMinimumSize(jTextFieldFast.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldFast);
      jTextFieldFast.setText("10");
    }
    return jTextFieldFast;
  }
}
