/*
 * Defines the labelled axes along which criticality cases are ranked for similarity. Four shared
 * constants cover three-group spectra, neutron balance, three-group sensitivity and full
 * sensitivity rankings.
 */
package org.brametro.dice.domain.similar;

import org.brametro.handbook.domain.similar.SimilarityAxis;

/**
 * The axis for crit evaluations similarity.
 */
public class CritSimilarityAxis
	extends SimilarityAxis{

	public static final long serialVersionUID = 4920538032656433989L;

	public static final CritSimilarityAxis SPECTRA_3_GROUPS
		= new CritSimilarityAxis("3-Groups Spectra Ranking");

	public static final CritSimilarityAxis NEUTRON_BALANCE
		= new CritSimilarityAxis("Neutron Balance Ranking");

	public static final CritSimilarityAxis SENSITIVITY_3_GROUPS
		= new CritSimilarityAxis("3-Groups Sensitivity Ranking");

	public static final CritSimilarityAxis SENSITIVITY
		= new CritSimilarityAxis("Sensitivity Ranking");

	/**
	 * Constructor.
	 * 
	 * @param guiLabel the label
	 */
	public CritSimilarityAxis(String guiLabel) {
		// Passes the label up to SimilarityAxis; this class adds no fields of its own.
		super(guiLabel);
	}
}
