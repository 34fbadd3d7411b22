package org.brametro.dice.app.gui.theme.crit.matrix;

import javax.swing.table.TableModel;

/**
 * Modèle de données de table capable de produire un nom signifiant pour une ligne donnée.
 * Cette interface permet par exemple de produire un en-tête de ligne personnalisé pour une table.
 */
public interface RowHeaderTableModel extends TableModel {

	/**
	 * Retourne le nom de la ligne donnée.
	 * 
	 * @param iRow Index de ligne du modèle dans la plage <code>[0 .. getRowCount()[</code>
	 * @return Nom de la ligne ; jamais <code>null</code>. S'il n'y a pas de nom, une chaine vide doit être retournée.
	 */
	public String getRowName(int iRow);
}
