/*
 * Provides the shared maths and post-processing of the similarity services. cosineSimilarity turns
 * two vectors into a score in [-1, 1]. filteringImpl reduces a map of scores, keyed per entity and
 * per calculation, to one best score per entity id that passes the threshold of the criteria.
 * Subclasses compute the scores and call these two helpers; neither one keeps state between calls.
 */
package org.brametro.handbook.service.impl.db;

import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityValueKey;

/**
 * Base of the JDBC similarity services: the similarity measure and the filtering of the computed
 * values by a {@link SimilarityCriteria}.
 *
 * @param <K> the entity id type
 */
public abstract class SimilarityServiceBase<K extends Comparable<? super K>> extends ServiceBase {

	/**
	 * Cosine of the angle between two vectors of the same length: 1 for vectors of the same
	 * direction, 0 for orthogonal vectors, -1 for opposite vectors. A zero vector has no
	 * direction; its similarity to any vector is 0.
	 */
	protected static double cosineSimilarity(double[] a, double[] b) {
		double dot = 0;
		double normA = 0;
		double normB = 0;
		// The loop runs over a.length, so b must be at least as long as a.
		for (int i = 0; i < a.length; i++) {
			dot += a[i] * b[i];
			normA += a[i] * a[i];
			normB += b[i] * b[i];
		}
		if (normA == 0 || normB == 0) {
			return 0;
		}
		// Example: a = {1, 0} and b = {1, 1} give dot 1, normA 1 and normB 2, so the result is 1 /
		// (1 * 1.414), about 0.707.
		return dot / (Math.sqrt(normA) * Math.sqrt(normB));
	}

	/**
	 * Keeps the entities whose similarity reaches the minimal similarity of the criteria. An
	 * entity with several values (one per calculation) gets its best one. Null values (entities
	 * without data, unreadable files) are left out.
	 */
	protected Map<K, Float> filteringImpl(Map<? extends SimilarityValueKey<K, ?>, Float> similarities,
			SimilarityCriteria similarityCriteria) {
		float minSimilarity = similarityCriteria.getMinSimilarity();
		Map<K, Float> result = new HashMap<K, Float>();
		for (Map.Entry<? extends SimilarityValueKey<K, ?>, Float> e : similarities.entrySet()) {
			Float s = e.getValue();
			// Written so that NaN is left out too.
			if (s == null || !(s >= minSimilarity)) {
				continue;
			}
			// Several keys can carry the same id, one per calculation, which is why scores are
			// merged by id here.
			K id = e.getKey().getId();
			Float best = result.get(id);
			// Only a strictly greater score replaces the stored one, so the map keeps the maximum
			// for each id.
			if (best == null || s > best) {
				result.put(id, s);
			}
		}
		return result;
	}
}
