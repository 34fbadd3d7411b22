/*
 * Reads one resource sensitivity file in two ways and checks the summary figures each index gives.
 * The first is as text through extractFromStream. The second is after conversion by
 * BinarySensitivityConverter, through extractFromStream_binary.
 */
package org.brametro.sens.domain.sensitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.junit.Test;

public class SummarizedCoefficientsExtractorTest {

	private static InputStream resource() {
		return SummarizedCoefficientsExtractorTest.class.getResourceAsStream("/org/brametro/sens/domain/sensitivity/tsunami3d.sdf");
	}

	@Test
	public void textIndexHoldsTheFileFiguresOfEveryProfile() throws Exception {
		Map<SensitivityGenericProfileId, SummarizedCoefficients> index;
		try (InputStream is = resource()) {
			index = SummarizedCoefficientsExtractor.extractFromStream(is);
		}
		// The text index has five entries and the binary one four. The binary profiles are keyed
		// with 0, 0, while this fission entry is keyed with 1, 1.
		assertEquals(5, index.size());
		SummarizedCoefficients part = index.get(new SensitivityGenericProfileId("u-235", "fission", 1, 1));
		assertEquals(0.3, part.getEnergyIntegratedSensCoeff(), 1e-12);
		assertEquals(0.005, part.getStdDevEnergyIntegratedSensCoeff(), 1e-12);
	}

	@Test
	public void binaryIndexSumsTheGroupValues() throws Exception {
		byte[] binary;
		try (InputStream is = resource()) {
			binary = BinarySensitivityConverter.convert(is).toByteArray();
		}
		Map<SensitivityGenericProfileId, SummarizedCoefficients> index = SummarizedCoefficientsExtractor
				.extractFromStream_binary(new ByteArrayInputStream(binary));

		assertEquals(4, index.size());
		SummarizedCoefficients capture = index.get(new SensitivityGenericProfileId("h-poly", "capture", 0, 0));
		// The sum is -0.06 and the sum of absolute values is 0.06, so every group value of this
		// profile is zero or negative. No standard deviation is expected from the binary index:
		// the test requires NaN.
		assertEquals(-0.06, capture.getEnergyIntegratedSensCoeff(), 1e-12);
		assertEquals(0.06, capture.getSumAbsValueGroupwiseSens(), 1e-12);
		assertTrue(Double.isNaN(capture.getStdDevEnergyIntegratedSensCoeff()));
	}
}
