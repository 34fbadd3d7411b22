/*
 * Offers a plot sort option that orders by the fission or capture count of one chosen isotope. The
 * isotope is picked in a combo box whose choices come from the lookups service and are reloaded
 * whenever the connection manager notifies its observers. buildSortByCriteria pairs the reaction's
 * column with a filter restricted to the selected isotope.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.FlowLayout;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.brametro.dice.app.Dice;
import org.brametro.dice.schema.CritSchema;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.handbook.app.gui.plots.HandbookPlotSortByCriteriaBuilder;
import org.brametro.dice.domain.Isotope;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.ListCriteria;
import org.brametro.dice.domain.search.MapperColumnAccessor;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;

public class CritPlotSortByNeutronBalance extends HandbookPlotSortByCriteriaBuilder implements Observer {
  private JComboBox jComboIsotope;
  private final Reaction reaction;

  /**
   * Each constant carries the schema column path of its reaction count; that path keys both the
   * label lookup and the sort column.
   */
  public static enum Reaction {
    FISSION("ICBCOMPS.FISSIONS"),
    CAPTURE("ICBCOMPS.CAPTURES");

    private final String columnPath;


    private Reaction(String columnPath) {
      this.columnPath = columnPath;
    }


    public String getColumnPath() {
      return columnPath;
    }

  }


  public CritPlotSortByNeutronBalance(Reaction reaction) {
    super(CritColumnsLabels.getInstance().getLabel(reaction.getColumnPath()));
    this.reaction = reaction;
    initialize();
    refreshLookups();
    // Registered last, so the combo already holds its first list when notifications start.
    Dice.dbConnectionManager.addObserver(this);
  }


  @Override
  public void update(Observable o, Object arg) {
    if (o instanceof DBConnectionManager) {
      refreshLookups();
    }
  }


  // --- SortByCriteriaBuilder

  @Override
  public SortByValueCriteria buildSortByCriteria() {
    Schema schema = CritSchema.getInstance();
    MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;
    // Read when the criteria are built, so a later combo change affects only later calls.
    Isotope isotope = (Isotope) getJComboIsotope().getSelectedItem();

    Criteria critIsotope = new ListCriteria(new MapperColumnAccessor(
        "ICBCOMPS.ISOTOPE", dicMapping), "isotope_balance", "Isotope", isotope, ListCriteria.Mode.AND, false);
    StringBuilder sbLabel = new StringBuilder();
    sbLabel.append(getLabel());
    // The label is the base label followed by ", " and the isotope's text.
    sbLabel.append(", ").append(isotope.toString());
    Column col = schema.getColumn(reaction.getColumnPath());
    // Sorts by the reaction column while critIsotope limits rows to the chosen isotope.
    return new SortByValueCriteria(sbLabel.toString(), col, critIsotope);
  }


  // --- Privates : Lookups

  private void refreshLookups() {
    DICELookupsService lookupsService = Dice.dbConnectionManager.getCurrentConnection()
        .getLookupsService();
    SortedSet<Isotope> isotopes;
    switch (reaction) {
      case CAPTURE:
        isotopes = lookupsService.getIsotopesCaptures();
        break;

      case FISSION:
        isotopes = lookupsService.getIsotopesFissions();
        break;

      default:
        throw new java.lang.IllegalStateException("Unexpected reaction : " + reaction);
    }
    // Replaces the whole combo model, so the previous selection is dropped and the first isotope
    // of the sorted set becomes selected.
    getJComboIsotope().setModel(new DefaultComboBoxModel(isotopes.toArray()));
  }


  // --- Privates : Initialize

  private void initialize() {
    try {
      this.setLayout(new FlowLayout(FlowLayout.LEADING));
      this.add(getJComboIsotope());
    } catch (Throwable t) {
      handleException(t);
    }
  }


  private void handleException(Throwable t) {
    DiceErrorHandler.errorHandler.catchError(t);
  }


  private JComboBox getJComboIsotope() {
    if (jComboIsotope == null) {
      jComboIsotope = new JComboBox();
      // Up to 50 isotopes show in the dropdown before it scrolls.
      jComboIsotope.setMaximumRowCount(50);
    }
    return jComboIsotope;
  }


}
