/*
 * Provides the parameter form for a critical-case similarity search on the 3-groups sensitivity
 * axis. The user picks a reaction and an isotope and types thermal, intermediate and fast values,
 * and buildSimilarityParam turns them into a ThreeGroupsSensitivity. The reaction and isotope
 * choices come from the lookups service of the current connection. They are loaded once at
 * construction and reloaded each time the DBConnectionManager notifies this panel as an Observer.
 * Every widget is created on its getter's first call and cached in a field, so later calls return
 * the same instance, and buildJPanelParams lays them out in two stacked rows.
 */
package org.brametro.dice.app.gui.similar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.sensitiv.ThreeGroupsSensitivity;
import org.brametro.dice.domain.similar.CritSimilarityAxis;
import org.brametro.dice.service.CritSimilaritySensitivity3GroupsService;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.handbook.app.gui.similar.HandbookSimilarException;
import org.brametro.handbook.app.gui.similar.HandbookSimilarSubpanel;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.tools.JTextFieldToolbox;

/**
 * Tool for similarity search crit case => sensitivity.
 */
public class CritSimilarSensitivity3GroupsPanel
    extends HandbookSimilarSubpanel<ThreeGroupsSensitivity, CritCaseId, CritSimilarityAxis>
    implements Observer {

  /**
   * Displayed as disabled text under the value fields by getJLabelHelp; safeParse does not read
   * it.
   */
  private static final String HELP_MESSAGE = "(values between -1 and 1, in %dk/%Σ)";

  /**
   * Row holding the reaction and isotope selectors, built on the first getJPanelReactionIsotope
   * call.
   */
  private JPanel jPanelReactionIsotope;

  /**
   * Each refreshLookups call replaces this combo's model, so its items always come from the last
   * lookup.
   */
  private JComboBox jComboReaction;

  private JComboBox jComboIsotope;

  private JPanel jPanelValues;

  /**
   * Free-text inputs for the three group values, read in thermal, intermediate, fast order by
   * buildSimilarityParam.
   */
  private JTextField jTextFieldThermal;
  private JTextField jTextFieldInter;
  private JTextField jTextFieldFast;

  private JLabel jLabelHelp;

  /**
   * Registers as observer before the first load so that later connection changes also reload the
   * lists. refreshLookups creates both combo boxes through their lazy getters, so they already
   * hold models when the layout is built.
   */
  public CritSimilarSensitivity3GroupsPanel() {
    super(CritSimilarityAxis.SENSITIVITY_3_GROUPS);
    Dice.dbConnectionManager.addObserver(this);
    refreshLookups();
  }


  /**
   * Acts only on notifications from a DBConnectionManager and ignores arg. A reload installs new
   * models, and DefaultComboBoxModel selects its first item when given a non-empty array, so any
   * earlier selection is lost.
   */
  @Override
  public void update(Observable o, Object arg) {
    if (o instanceof DBConnectionManager) {
      refreshLookups();
    }
  }


  public String getSimilarLabel() {
    return "3-groups sensitivities";
  }

  @Override
  public CritSimilaritySensitivity3GroupsService getSimilarityService() {
    // Looked up on every call, so searches always use the current connection.
    return Dice.dbConnectionManager.getCurrentConnection().getCritSimilaritySensitivity3GroupsService();
  }

  /**
   * Reaction and isotope are cast from the selected items, which are null if a lookup returned an
   * empty set. The fields are parsed in order, so with an empty intermediate field and a bad fast
   * field the user sees only the intermediate message.
   */
  @Override
  public ThreeGroupsSensitivity buildSimilarityParam() throws HandbookSimilarException {
    SensReaction reaction = (SensReaction) getJComboReaction().getSelectedItem();
    Isotope isotope = (Isotope) getJComboIsotope().getSelectedItem();
    double sensThermal = safeParse(getJTextFieldThermal(), "thermal");
    double sensInter = safeParse(getJTextFieldInter(), "inter");
    double sensFast = safeParse(getJTextFieldFast(), "fast");
    return new ThreeGroupsSensitivity(reaction, isotope, sensThermal, sensInter, sensFast);
  }

  /**
   * Trims before checking, so "  " counts as empty and " -0.25 " parses to -0.25.
   * Double.parseDouble also accepts forms such as "1e-3", and this method applies no range check.
   * The label fills in the message text, e.g. "3-groups fast sensitivity is invalid" for input
   * "abc".
   */
  private double safeParse(JTextField tf, String label) throws HandbookSimilarException {
    String str = tf.getText().trim();
    if (str.isEmpty()) {
      throw new HandbookSimilarException("Please enter a value for 3-groups " + label + " sensitivity");
    }
    try {
      return Double.parseDouble(str);
    }
    catch (NumberFormatException e) {
      throw new HandbookSimilarException("3-groups " + label + " sensitivity is invalid");
    }
  }

  /**
   * Queries the connection current at call time; the SortedSet iteration order becomes the order
   * shown in each combo.
   */
  private void refreshLookups() {
    DICELookupsService lookupsService = Dice.dbConnectionManager.getCurrentConnection().getLookupsService();
    SortedSet<SensReaction> reactions = lookupsService.getSensReactions();
    SortedSet<Isotope> isotopes = lookupsService.getIsotopesSensitivities();
    getJComboReaction().setModel(new DefaultComboBoxModel(reactions.toArray()));
    getJComboIsotope().setModel(new DefaultComboBoxModel(isotopes.toArray()));
  }

  /**
   * Stacks the selector row above the value row; both stretch horizontally (weightx 1) and sit at
   * the left, with a 2-pixel gap above each.
   */
  protected JPanel buildJPanelParams() throws Exception {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(2, 0, 2, 0);
      p.add(getJPanelReactionIsotope(), gbc);
    }
    {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(2, 0, 0, 0);
      p.add(getJPanelValues(), gbc);
    }
    return p;
  }

  /**
   * Four cells in one row: label, reaction combo, label, isotope combo; labels get 5 pixels on the
   * left and 2 before their combo.
   */
  private JPanel getJPanelReactionIsotope() {
    if (jPanelReactionIsotope == null) {
      jPanelReactionIsotope = new JPanel(new GridBagLayout());
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 2);
        jPanelReactionIsotope.add(new JLabel("Reaction:"), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        jPanelReactionIsotope.add(getJComboReaction(), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 2);
        jPanelReactionIsotope.add(new JLabel("Isotope:"), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        jPanelReactionIsotope.add(getJComboIsotope(), gbc);
      }
    }
    return jPanelReactionIsotope;
  }

  private JComboBox getJComboReaction() {
    if (jComboReaction == null) {
      jComboReaction = new JComboBox();
    }
    return jComboReaction;
  }

  private JComboBox getJComboIsotope() {
    if (jComboIsotope == null) {
      jComboIsotope = new JComboBox();
      // Shows up to 50 isotopes in the popup before it needs scrolling.
      jComboIsotope.setMaximumRowCount(50);
    }
    return jComboIsotope;
  }

  /**
   * Row 0 holds three label/field pairs in six columns; row 1 holds the help label spanning all
   * six columns and stretching horizontally.
   */
  private JPanel getJPanelValues() {
    if (jPanelValues == null) {
      jPanelValues = new JPanel(new GridBagLayout());
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 2);
        jPanelValues.add(new JLabel("Thermal:"), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        jPanelValues.add(getJTextFieldThermal(), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 2);
        jPanelValues.add(new JLabel("Intermediate:"), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        jPanelValues.add(getJTextFieldInter(), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 2);
        jPanelValues.add(new JLabel("Fast:"), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        jPanelValues.add(getJTextFieldFast(), gbc);
      }
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 6;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(2, 5, 5, 5);
        jPanelValues.add(getJLabelHelp(), gbc);
      }
    }
    return jPanelValues;
  }

  private JTextField getJTextFieldThermal() {
    if (jTextFieldThermal == null) {
      // Eight columns wide; the minimum size is pinned to the preferred size because GridBagLayout
      // falls back to minimum sizes when space is short, which would otherwise shrink the field.
      jTextFieldThermal = new JTextField(8);
      jTextFieldThermal.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldThermal.setMinimumSize(jTextFieldThermal.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldThermal);
    }
    return jTextFieldThermal;
  }

  private JTextField getJTextFieldInter() {
    if (jTextFieldInter == null) {
      jTextFieldInter = new JTextField(8);
      jTextFieldInter.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldInter.setMinimumSize(jTextFieldInter.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldInter);
    }
    return jTextFieldInter;
  }

  private JTextField getJTextFieldFast() {
    if (jTextFieldFast == null) {
      jTextFieldFast = new JTextField(8);
      jTextFieldFast.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldFast.setMinimumSize(jTextFieldFast.getPreferredSize());
      JTextFieldToolbox.selectAllOnFocusGained(jTextFieldFast);
    }
    return jTextFieldFast;
  }

  private JLabel getJLabelHelp() {
    if (jLabelHelp == null) {
      jLabelHelp = new JLabel(HELP_MESSAGE);
      // Disabled so it renders greyed out as a hint rather than as regular text.
      jLabelHelp.setEnabled(false);
    }
    return jLabelHelp;
  }
}
