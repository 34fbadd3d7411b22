package org.brametro.handbook;

import static org.junit.Assert.assertEquals;

import org.brametro.dice.DICEVersions;
import org.brametro.dice.Versions;
import org.junit.Test;

public class VersionsImplTest {

	/**
	 * DICEVersions reads versions.properties next to its class and the servlet version from its
	 * own absolute resource; the servlet version must be the one the older Versions gives, so both
	 * HTTP clients reach the same servlet context.
	 */
	@Test
	public void readsApplicationAndServletResources() {
		DICEVersions versions = DICEVersions.getInstance();
		assertEquals(Versions.getAppName(), versions.getAppName());
		assertEquals(Versions.getVersionSource(), versions.getVersionSource());
		assertEquals("dice" + Versions.getVersionServlet(), "dice" + versions.getVersionServlet());
	}
}
