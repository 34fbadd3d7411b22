package org.brametro.sens.domain;

import java.util.Arrays;

/**
 * Outils autour de la gestion de la couche inter-groupes d'énergie.
 */
public class EnergyGroupsToolbox {
	
	/**
	 * Convertit des données d'un histogramme d'une quantité portée par un découpage en groupes en données portées par un autre découpage.
	 * @param xs Extrémités des groupes de départ. Longueur doit être de 1 de plus que les données à convertir.
	 * @param ys Données d'histogramme à convertir (intégrales sur les groupes). Pour chaque groupe : <code>ys[i] = donnees[xs[i] ... xs[i +1]]</code>.
	 * @param nxs Extrémités des groupes d'arrivée. Longueur doit être de 1 de plus que les données à produire.
	 * @return Données au nouveau découpage en groupes.<br>
	 * Pour chaque groupe : <code>nys[i] = donnees[nxs[i] ... nxs[i + 1]]</code>.<br>
	 * La longueur des valeurs retournées est identique à celle de nxs, à concurrence de 1 de moins.
	 */
	public static double[] applyGroups(double[] xs, double[] ys, double[] nxs) {
		// Checked only when assertions are enabled.
		assert(xs.length == ys.length + 1);
		
		// Identical bounds return the same ys array, not a copy.
		if(Arrays.equals(xs, nxs)) {
			return ys;
		}

		// On réalise des pesées sur chaque groupe
		double[] nys = new double[nxs.length - 1];
		// Bounds run downward, so index i is a group's upper edge and i + 1 its lower edge. nxs
		// needs at least one bound.
		for(int i = 0; i < nys.length; i++) {
			// Découpage de l'axe d'énergie du nouvel histogramme par chacun des groupes du nouvel histogramme.
			// Les nouveaux groupes ont leur Emin au-dessus leur Emax (c'est un axe décroissant)
			// -> bins = groupes du nouvel histogramme.
			double nbinMin = nxs[i + 1];
			double nbinMax = nxs[i];
			// Pour chaque ancien groupe vis-à-vis du groupe du nouvel histogramme
			for(int j = 0; j < ys.length; j++) {
				// Edges that merely touch pass the skip test and add a zero fraction. Example: old
				// group 10..4 holding 6, new group 8..2. The overlap 8..4 takes 6 * 4 / 6 = 4.
				double obinMin = xs[j + 1];
				double obinMax = xs[j];
				// Serait-il totalement en dehors du nouveau groupe ? Alors pas la peine de tenter le calcul qui suit
				if(obinMax < nbinMin || obinMin > nbinMax) {
					continue;
				}
				
				// Déterminer le type de correspondance géométrique possible entre les deux groupes 
				if(obinMin >= nbinMin && obinMax <= nbinMax) {
					// Le groupe du premier histogramme est entièrement dans le nouveau groupe,
					//  on transfère totalement le contenu de la barre.
					nys[i] += ys[j];
				} else if(obinMin >= nbinMin && obinMin <= nbinMax && obinMax > nbinMax) {
					// Le groupe du premier histogramme chevauche le nouveau groupe sur sa fin,
					//  on ne transfère que la fraction utile.
					nys[i] += ys[j] * (nbinMax - obinMin) / (obinMax - obinMin);
				} else if(obinMin < nbinMin && obinMax >= nbinMin && obinMax <= nbinMax) {
					// Le groupe du premier histogramme chevauche le nouveau groupe sur son début,
					//  on ne transfère que la fraction utile.
					nys[i] += ys[j] * (obinMax - nbinMin) / (obinMax - obinMin);
				} else if(obinMin < nbinMin && obinMax > nbinMax) {
					// Le groupe du premier hisogramme est plus large que le nouveau groupe :
					//  on ne transfère que la fraction utile.
					nys[i] += ys[j] * (nbinMax - nbinMin) / (obinMax - obinMin);
				} else {
					// With real bounds the four cases above cover every overlap. Only NaN bounds
					// reach this.
					throw new IllegalStateException("Unexpected case");
				}
			}
		}
		return nys;
	}
}
