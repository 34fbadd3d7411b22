/*
 * Builds one plot sort-by criterion on the group-3 sensitivity column picked by its Group, using
 * two combo boxes where the user chooses a reaction and an isotope. The constructor lays out the
 * combos, fills them from the current connection's lookups service, and registers with the shared
 * connection manager so that any notification from a DBConnectionManager refills them.
 * buildSortByCriteria then turns the two selections into list criteria and pairs them with the
 * group's column and a label that names all three choices.
 */
package org.brametro.dice.app.gui.theme.crit;

import java.awt.FlowLayout;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.brametro.dice.app.Dice;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.crit.SensReaction;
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

/**
 * Sort by sensitivity coefficient for group-3
 */
public class CritPlotSortBySensG3 extends HandbookPlotSortByCriteriaBuilder implements
		Observer
{

	public static enum Group
	{
		/**
		 * Each constant holds one schema column path, used both for the label passed to the
		 * superclass and for the column returned by buildSortByCriteria.
		 */
		TOTAL("ICBSENS_G3.TOTAL"),
		THERM("ICBSENS_G3.THER"),
		INTER("ICBSENS_G3.INTER"),
		FAST("ICBSENS_G3.FAST");

		private final String columnPath;
		private Group(String columnPath)
		{
			this.columnPath = columnPath;
		}
		public String getColumnPath()
		{
			return columnPath;
		}
	};

	private JComboBox jComboReaction;
	private JComboBox jComboIsotope;

	private final Group group;

	public CritPlotSortBySensG3(Group group)
	{
		super(CritColumnsLabels.getInstance().getLabel(group.getColumnPath()));
		this.group = group;
		initialize();
		refreshLookups();
		// With this registration, update refills both combos whenever the connection manager
		// notifies its observers.
		Dice.dbConnectionManager.addObserver(this);
	}
	/** {@inheritDoc} */
	@Override
	public void update(Observable o, Object arg)
	{
		// Notifications from any other Observable are ignored.
		if (o instanceof DBConnectionManager)
			refreshLookups();
	}

	public SortByValueCriteria buildSortByCriteria()
	{
		Schema schema = CritSchema.getInstance();
		MapperColumnAccessor.RenderableMapping dicMapping = MapperColumnAccessor.RenderableMapping.INSTANCE;

		// Reaction Criteria
		SensReaction reaction = (SensReaction) getJComboReaction()
				.getSelectedItem();
		// Each criterion wraps the single selected object and a column path read through the
		// shared renderable mapping; both go together into the filter array of the result.
		Criteria critReaction = new ListCriteria(new MapperColumnAccessor(
				"ICBSENS_G3.REACTION", dicMapping), "sens_reaction",
				"Reaction", reaction, ListCriteria.Mode.AND, false);

		// Isotope criteria
		Isotope isotope = (Isotope) getJComboIsotope().getSelectedItem();
		Criteria critIsotope = new ListCriteria(new MapperColumnAccessor(
				"ICBSENS_G3.ISOTOPE", dicMapping), "isotope_sens", "Isotope",
				isotope, ListCriteria.Mode.AND, false);

		// Column Name/Label
		StringBuilder sbLabel = new StringBuilder();
		sbLabel.append(getLabel());
		sbLabel.append(", ").append(reaction.toString());
		sbLabel.append(", ").append(isotope.toString());

		Column col = schema.getColumn(group.getColumnPath());
		return new SortByValueCriteria(sbLabel.toString(), col,
				new Criteria[] { critReaction, critIsotope });
	}

	private void refreshLookups()
	{
		DiceConnection conn = Dice.dbConnectionManager
				.getCurrentConnection();
		DICELookupsService lookupsService = conn.getLookupsService();
		SortedSet<SensReaction> reactions = lookupsService.getSensReactions();
		SortedSet<Isotope> isotopes = lookupsService
				.getIsotopesSensitivities();

		// A new DefaultComboBoxModel replaces the old one, so the previous selection is dropped
		// and the first item becomes selected; an empty set leaves nothing selected.
		getJComboReaction().setModel(
				new DefaultComboBoxModel(reactions.toArray()));
		getJComboIsotope().setModel(
				new DefaultComboBoxModel(isotopes.toArray()));

	}

	private void initialize()
	{
		try
		{
			setLayout(new FlowLayout(FlowLayout.LEADING));
			add(getJComboReaction());
			add(getJComboIsotope());
		} catch (Throwable t)
		{
			handleException(t);
		}
	}

	private void handleException(Throwable t)
	{
		DiceErrorHandler.errorHandler.catchError(t);
	}

	/**
	 * @return JComboBox
	 */
	private JComboBox getJComboReaction()
	{
		if (jComboReaction == null)
		{
			jComboReaction = new JComboBox();
		}
		return jComboReaction;
	}

	/**
	 * @return JComboBox
	 */
	private JComboBox getJComboIsotope()
	{
		if (jComboIsotope == null)
		{
			jComboIsotope = new JComboBox();
			// Lets the isotope dropdown show up to 50 entries before it scrolls.
			jComboIsotope.setMaximumRowCount(50);
		}
		return jComboIsotope;
	}

}
