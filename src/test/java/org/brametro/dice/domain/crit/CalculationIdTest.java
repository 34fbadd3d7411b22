/*
 * Checks CalculationId equality, hash code, ordering and text. An id without a model equals the
 * same id built with a null model, differs from one with a model in both directions, sorts before
 * it, and prints its parts joined by " ; ".
 */
package org.brametro.dice.domain.crit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalculationIdTest {

	private final CodeName code = new CodeName(1, "MCNP");
	private final DataLibrary library = new DataLibrary(2, "ENDF/B-VII.1");

	@Test
	public void keysWithoutModelAreEqualAmongThemselvesOnly() {
		CalculationId fileKey = new CalculationId(code, library);
		assertEquals(new CalculationId(code, library), fileKey);
		assertEquals(new CalculationId(code, library).hashCode(), fileKey.hashCode());
		assertEquals(new CalculationId(null, code, library, "  "), fileKey);

		CalculationId modelKey = new CalculationId("model 1", code, library, null);
		assertFalse(fileKey.equals(modelKey));
		assertFalse(modelKey.equals(fileKey));
		assertTrue(fileKey.compareTo(modelKey) < 0);
		assertTrue(modelKey.compareTo(fileKey) > 0);
		assertEquals("MCNP ; ENDF/B-VII.1", fileKey.toString());
		assertEquals("model 1 ; MCNP ; ENDF/B-VII.1", modelKey.toString());
	}
}
