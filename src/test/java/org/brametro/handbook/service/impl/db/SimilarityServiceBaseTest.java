/*
 * Tests two parts of SimilarityServiceBase. The static cosineSimilarity is expected to give the
 * cosine of the angle between two vectors, and 0 when one vector is zero. filteringImpl reduces
 * values keyed by entity, calculation and axis to one value per entity. The empty anonymous
 * subclass exists only to reach filteringImpl, which is called on an instance.
 */
package org.brametro.handbook.service.impl.db;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.junit.Test;

public class SimilarityServiceBaseTest {

	@Test
	public void cosineSimilarityOfSameOrthogonalAndOppositeDirections() {
		double[] a = { 1, 2, 3 };
		assertEquals(1, SimilarityServiceBase.cosineSimilarity(a, a), 1e-12);
		assertEquals(1, SimilarityServiceBase.cosineSimilarity(a, new double[] { 2, 4, 6 }), 1e-12);
		// The dot product is 1*1 + 1*(-1) + 0*5 = 0, so the vectors are orthogonal and the
		// expected cosine is 0.
		assertEquals(0, SimilarityServiceBase.cosineSimilarity(new double[] { 1, 1, 0 }, new double[] { 1, -1, 5 }), 1e-12);
		assertEquals(-1, SimilarityServiceBase.cosineSimilarity(a, new double[] { -1, -2, -3 }), 1e-12);
	}

	@Test
	public void zeroVectorIsSimilarToNothing() {
		// A zero norm would make the quotient 0/0; the delta of 0 demands exactly 0, not NaN.
		assertEquals(0, SimilarityServiceBase.cosineSimilarity(new double[] { 0, 0, 0 }, new double[] { 1, 2, 3 }), 0);
	}

	@Test
	public void filteringKeepsTheBestValueOfEachEntityFromTheMinimum() {
		SimilarityAxis axis = new SimilarityAxis("axis");
		CalculationId calc1 = new CalculationId("model", null, null, "1");
		CalculationId calc2 = new CalculationId("model", null, null, "2");
		Map<SimilarityValueKey<String, SimilarityAxis>, Float> values = new HashMap<>();
		values.put(new SimilarityValueKey<>("a", calc1, axis), 0.5f);
		values.put(new SimilarityValueKey<>("a", calc2, axis), 0.9f);
		values.put(new SimilarityValueKey<>("b", calc1, axis), 0.8f);
		values.put(new SimilarityValueKey<>("c", calc1, axis), 0.7f);
		values.put(new SimilarityValueKey<>("d", null, axis), null);
		values.put(new SimilarityValueKey<>("e", calc1, axis), Float.NaN);

		// With a minimum of 0.8, entity a keeps its best value, 0.9, over 0.5. b keeps 0.8 because
		// the minimum counts as reached. c at 0.7 is dropped. d (null) and e (NaN) must be absent
		// from the result.
		Map<String, Float> r = new SimilarityServiceBase<String>() {
		}.filteringImpl(values, new SimilarityCriteria(axis, null, 0.8f));

		Map<String, Float> expected = new HashMap<>();
		expected.put("a", 0.9f);
		expected.put("b", 0.8f);
		assertEquals(expected, r);
	}
}
