package org.brametro.dice.app.gui.theme.crit.plots;

import org.jfree.data.xy.XYDataset;
import org.brametro.sens.domain.EnergyGroups;

/**
 * Fournisseur de tableaux de données de plot ; publiable à tout panneau affichant des données de criticité.
 */
public interface PlotProducer {
	
	public static enum eRepresentation {
		/**
		 * toString returns label, so String.valueOf gives this text rather than the constant name.
		 */
		PER_UNIT_LETHARGY("Per unit lethargy bin"),
		TOTAL_WITHIN_BIN("Total within bin");
		private String label;
		private eRepresentation(String label) {this.label = label;}
		@Override
		public String toString() {return label;}
	}

	/**
	 * No label here, so toString gives the constant name.
	 */
	public static enum eNormalization {
		NORMALIZED_TO_REACTION_RATE,
		NORMALIZED_TO_ONE,
	}

	/**
	 * Fournit un tableau de valeurs de plot.
	 * @param energyGroups Définition des groupes d'énergie présentés.
	 * @param representation Type de représentation attendu
	 * @param normalization Normalisation à appliquer
	 * @return Données produites ; jamais <code>null</code>.
	 */
	XYDataset getPlot(EnergyGroups energyGroups, eRepresentation representation, eNormalization normalization);
	
}
