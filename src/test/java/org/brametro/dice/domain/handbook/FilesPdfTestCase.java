/*
 * Tests that each lookup map in FilesPdf covers its enum completely and gives every constant a
 * non-empty text. Each test first compares the map's size with the enum's constant count, failing
 * on a mismatch, then checks the length of every value. With distinct non-null enum keys, equal
 * sizes mean each constant is present; a map with more entries than constants fails the same way.
 */
package org.brametro.dice.domain.handbook;

import java.util.Map;

import junit.framework.TestCase;

import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.fund.FundEvalId;

public class FilesPdfTestCase extends TestCase {

	public void testAlarmsSourceMap_isComplete() {
		// The size check runs before the loop, so a missing constant fails before any text is
		// examined.
		if (FilesPdf.alarmsSourceMap.size() != AlarmEvalId.Source.values().length) {
			fail("missing enum values in alarmsSourceMap");
		}
		for (Map.Entry<AlarmEvalId.Source, String> sourceEntry : FilesPdf.alarmsSourceMap.entrySet()) {
			// A null translation throws NullPointerException here, reported as an error rather
			// than an assertion failure.
			assertTrue("source ["+sourceEntry.getKey()+"] translation is empty", sourceEntry.getValue().length() > 0);
		}
	}

	public void testAlarmsShieldMaterialMap_isComplete() {
		// Shield materials are checked the same way as sources; adding a constant to the enum
		// without a text in the map breaks this test.
		if (FilesPdf.alarmsShieldMaterialMap.size() != AlarmEvalId.ShieldMaterial.values().length) {
			fail("missing enum values in alarmsShieldMap");
		}
		for (Map.Entry<AlarmEvalId.ShieldMaterial, String> shieldMaterialEntry : FilesPdf.alarmsShieldMaterialMap.entrySet()) {
			assertTrue("shieldMaterial ["+shieldMaterialEntry.getKey()+"] translation is empty", shieldMaterialEntry.getValue().length() > 0);
		}
	}

	public void testAlarmsExperimentTypeMap_isComplete() {
		if (FilesPdf.alarmsExperimentTypeMap.size() != AlarmEvalId.ExperimentType.values().length) {
			fail("missing enum values in alarmsExperimentMap");
		}
		for (Map.Entry<AlarmEvalId.ExperimentType, String> experimentTypeEntry : FilesPdf.alarmsExperimentTypeMap.entrySet()) {
			assertTrue("experimentType ["+experimentTypeEntry.getKey()+"] translation is empty", experimentTypeEntry.getValue().length() > 0);
		}
	}

	public void testFundsFacilityMap_isComplete() {
		if (FilesPdf.fundsFacilityMap.size() != FundEvalId.Facility.values().length) {
			fail("missing enum values in fundsFacilityMap");
		}
		for (Map.Entry<FundEvalId.Facility, String> facilityEntry : FilesPdf.fundsFacilityMap.entrySet()) {
			assertTrue("facility ["+facilityEntry.getKey()+"] translation is empty", facilityEntry.getValue().length() > 0);
		}
	}

	public void testFundsSourceMap_isComplete() {
		if (FilesPdf.fundsSourceMap.size() != FundEvalId.Source.values().length) {
			fail("missing enum values in fundsSourceTypeMap");
		}
		for (Map.Entry<FundEvalId.Source, String> sourceEntry : FilesPdf.fundsSourceMap.entrySet()) {
			assertTrue("source ["+sourceEntry.getKey()+"] translation is empty", sourceEntry.getValue().length() > 0);
		}
	}

	public void testFundsTargetMaterialMap_isComplete() {
		if (FilesPdf.fundsTargetMaterialMap.size() != FundEvalId.TargetMaterial.values().length) {
			fail("missing enum values in fundsTargetMaterialMap");
		}
		for (Map.Entry<FundEvalId.TargetMaterial, String> targetMaterialEntry : FilesPdf.fundsTargetMaterialMap.entrySet()) {
			assertTrue("targetMaterial ["+targetMaterialEntry.getKey()+"] translation is empty", targetMaterialEntry.getValue().length() > 0);
		}
	}

	/**
	 * Same pattern for fund experiment types; a new FundEvalId.ExperimentType constant without a
	 * map entry fails here.
	 */
	public void testFundsExperimentTypeMap_isComplete() {
		if (FilesPdf.fundsExperimentTypeMap.size() != FundEvalId.ExperimentType.values().length) {
			fail("missing enum values in fundsExperimentTypeMap");
		}
		for (Map.Entry<FundEvalId.ExperimentType, String> experimentTypeEntry : FilesPdf.fundsExperimentTypeMap.entrySet()) {
			assertTrue("experimentType ["+experimentTypeEntry.getKey()+"] translation is empty", experimentTypeEntry.getValue().length() > 0);
		}
	}

}
