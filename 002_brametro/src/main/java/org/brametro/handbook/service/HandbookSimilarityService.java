package org.brametro.handbook.service;

import java.util.Map;

import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.similar.Coverage;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityValueKey;

/**
 * Similarity of the entities to a parameter along one axis.
 *
 * @param <P> the parameter type
 * @param <K> the entity id type
 * @param <A> the axis type
 */
public interface HandbookSimilarityService<P, K extends Comparable<? super K>, A extends SimilarityAxis> {

	/**
	 * @return the entities meeting the criteria, with their best similarity
	 */
	Map<K, Float> computeSimilarities(SimilarityCriteria similarityCriteria);

	/**
	 * @param includeNoData whether the entities without data are included, with a null
	 *            calculation and a null value
	 * @return the similarity of each entity and calculation to the parameter
	 */
	Map<? extends SimilarityValueKey<K, A>, Float> computeSimilarities(P param, boolean includeNoData);

	/**
	 * @return the table explaining the similarity of one entity and calculation to the parameter
	 */
	SimilarityDetails<K, A> computeSimilarityDetails(P param, K id, CalculationId calcId);

	/**
	 * @return how many entities have data on this axis
	 */
	Coverage computeCoverage();
}
