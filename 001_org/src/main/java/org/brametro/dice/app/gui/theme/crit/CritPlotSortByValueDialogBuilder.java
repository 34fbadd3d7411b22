/*
 * Fills a crit sort-by dialog with twelve plain schema columns, each shown under the label
 * CritColumnsLabels gives its path, followed by six composite choices: two neutron-balance ones
 * and four group-3 sensitivity ones.
 */
package org.brametro.dice.app.gui.theme.crit;

import org.brametro.dice.schema.CritSchema;
import org.brametro.handbook.app.gui.plots.HandbookPlotSortByValueDialog;
import org.brametro.dice.schema.Schema;

/**
 * Builder for the sortBy dialog in crit
 */
public class CritPlotSortByValueDialogBuilder
{
	/**
	 * Private, so the class is used only through its static method.
	 */
	private CritPlotSortByValueDialogBuilder()
	{
		super();
	}

	/**
	 * @param dlg Dialog to be completed
	 */
	public static void buildSortByValueDialog(HandbookPlotSortByValueDialog dlg)
	{
		Schema schema = CritSchema.getInstance();

		// Simple columns
		String[] simpleColumnsPaths = { "ICBCALCS.C_OVER_E",
				"ICBCASES.EALF", "ICBCASES.AFGE",
				"ICBG3.FLUX_G31", "ICBG3.FLUX_G32", "ICBG3.FLUX_G33",
				"ICBG3.FISSION_G31", "ICBG3.FISSION_G32", "ICBG3.FISSION_G33",
				"ICBG3.CAPTURE_G31", "ICBG3.CAPTURE_G32", "ICBG3.CAPTURE_G33",};
		// The label comes from CritColumnsLabels and the column from the schema, both keyed by the
		// same path.
		for (int i = 0; i < simpleColumnsPaths.length; i++)
		{
			String columnPath = simpleColumnsPaths[i];
			String columnLabel = CritColumnsLabels.getInstance().getLabel(columnPath);
			dlg.addColumn(columnLabel, schema.getColumn(columnPath));
		}

		// Complex sort-by
		// Neutron Balance Fission
		dlg.addComplex(new CritPlotSortByNeutronBalance(
				CritPlotSortByNeutronBalance.Reaction.FISSION));
		// Neutron Balance Capture
		dlg.addComplex(new CritPlotSortByNeutronBalance(
				CritPlotSortByNeutronBalance.Reaction.CAPTURE));
		// Sensitivity group 3
		dlg.addComplex(new CritPlotSortBySensG3(CritPlotSortBySensG3.Group.THERM));
		// Each sensitivity entry registers itself with the connection manager when constructed, so
		// every call to this method adds four observers.
		dlg.addComplex(new CritPlotSortBySensG3(CritPlotSortBySensG3.Group.INTER));
		dlg.addComplex(new CritPlotSortBySensG3(CritPlotSortBySensG3.Group.FAST));
		dlg.addComplex(new CritPlotSortBySensG3(CritPlotSortBySensG3.Group.TOTAL));

	}
}
