package org.brametro.tools.pool;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class InternPoolTest {

	@Test
	public void equalValuesGiveTheSameInstance() {
		InternPool<String> pool = new InternPool<String>();
		String first = new String("ICT-001");
		assertSame(first, pool.intern(first));
		assertSame(first, pool.intern(new String("ICT-001")));
		String other = new String("ICT-002");
		assertSame(other, pool.intern(other));
	}
}
