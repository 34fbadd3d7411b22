/*
 * Names the application's dictionaries, each with the name that identifies it and a display label.
 * fromDicName turns a name into a HandbookDictionary, looking first among these constants and then
 * among the common handbook dictionaries. isTree marks which dictionaries, from both sets, are
 * trees and not flat lists. A new dictionary needs a constant here, and an entry in isTree as well
 * if it is a tree.
 */
package org.brametro.dice.domain;

import org.brametro.handbook.domain.HandbookCommonDictionary;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Dictionary for applications.
 */
public enum DICEDictionary implements HandbookDictionary {
	ALARMS_MAIN_DIFF("alarms_main_diff", "Cases Varying Parameters (ALARM)"),
	ALARMS_PURPOSE("alarms_purpose", "Purposes (ALARM)"),
	CLADDING("cladding", "Claddings"),
	CORE_GEOMETRY("core_geometry", "Core Geometries"),
	DET_TYPE("det_type", "Detectory Types"),
	FACILITY("facility", "Facilities"),
	FISS_MAT("fiss_mat", "Fissile Materials"),
	FUEL_UNIT_GEOMETRY("fuel_unit_geometry", "Fuel Unit Geometries"),
	CRIT_MAIN_DIFF("main_diff", "Cases Varying Parameters (CRIT)"),
	FUND_PURPOSE("measurements_purpose", "Purposes (FUND)"),
	MODERATOR("moderator", "Moderators"),
	MOD_RAT_TYPE("mod_rat_type", "Moderation Ratio Types"),
	NABS_LIQ("nabs_liq", "Neutron Absorbers Liquid"),
	NABS_SOL("nabs_sol", "Neutron Absorbers Solid"),
	CRIT_PURPOSE("purpose", "Purposes (CRIT)"),
	REFLECTOR("reflector", "Reflectors"),
	SENS_REACTION("sens_reaction", "Sensitivities Reactions"),
	SEPARATOR("separator", "Separators"),
	SRC_GEOMETRY("src_geometry", "Sources Geometries"),
	SRC_PARTICLE("src_particle", "Sources Particles"),
	SRC_TIME_DEP("src_time_dep", "Sources Time Dependencies"),
	SRC_TYPE("src_type", "Sources Types"),
	TARGET("target", "Targets"),
	;

	private final String dicName;
	private final String label;

	private DICEDictionary(String dicName, String label) {
		this.dicName = dicName;
		this.label = label;
	}

	@Override
	public String getDicName() {
		return dicName;
	}

	public String getLabel() {
		return label;
	}

	/**
	 *
	 * @param dicName DIC name
	 * @return corresponding Dictionary
	 * @throws IllegalStateException if nothing found
	 */
	public static HandbookDictionary fromDicName(String dicName) {
		// DICE constants are searched before the common ones, so if both sets share a name the
		// DICE constant wins. A null dicName throws NullPointerException at the equals call.
		for (DICEDictionary dic: DICEDictionary.values()) {
			if (dicName.equals(dic.getDicName())) {
				return dic;
			}
		}

		for (HandbookCommonDictionary dic: HandbookCommonDictionary.values()) {
			if (dicName.equals(dic.getDicName())) {
				return dic;
			}
		}

		// The exception is IllegalStateException, not IllegalArgumentException, as the Javadoc
		// states. Callers catching by type must match it.
		throw new IllegalStateException(dicName + " not declared in DICE");
	}

	/**
	 * @param dic a dictionary
	 * @return true if the DIC is a Tree
	 */
	public static boolean isTree(HandbookDictionary dic) {
		// True for exactly ten dictionaries: CODENAME and LIBRARY from the common set, plus eight
		// of the DICE constants. Each check calls equals on a constant, so a null dic gives false
		// instead of throwing.
		return (HandbookCommonDictionary.CODENAME.equals(dic)
				|| HandbookCommonDictionary.LIBRARY.equals(dic)
				|| DICEDictionary.CORE_GEOMETRY.equals(dic)
				|| DICEDictionary.FACILITY.equals(dic)
				|| DICEDictionary.FISS_MAT.equals(dic)
				|| DICEDictionary.FUEL_UNIT_GEOMETRY.equals(dic)
				|| DICEDictionary.NABS_LIQ.equals(dic)
				|| DICEDictionary.NABS_SOL.equals(dic)
				|| DICEDictionary.REFLECTOR.equals(dic)
				|| DICEDictionary.SEPARATOR.equals(dic)
				);
	}
}
