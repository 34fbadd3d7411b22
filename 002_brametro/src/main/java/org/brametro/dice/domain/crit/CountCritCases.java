/*
 * Keeps a tally of cases per fissile material, physical form and spectrum as three levels of
 * nested CountMap, each level keyed by one CritEvalId enum. The constructor fills every enum
 * combination with 0 up front. This lets incrementEvaluationCount and mergeWith look up and unbox
 * any cell without null checks. CountMap.getSum totals any level by recursing through the nesting.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Counts the number of cases per fissile material, physical form and spectrum.
 */
public class CountCritCases implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;
	
	/**
	 * Serializable map wrapper whose values are either Integer counts or further CountMaps, so one
	 * class serves every level of the tally.
	 */
	public static class CountMap<K,V> implements Serializable {

		public static final long serialVersionUID = 4920538032656433989L;

		private final Map<K,V> map = new HashMap<K,V>();

		public Map<K, V> getMap() {
			return map;
		}
		
		/**
		 * Adds Integer values directly and recurses into nested CountMaps; a level holding two
		 * inner maps with totals 3 and 4 returns 7. Any other value type throws
		 * IllegalStateException, and an empty map returns 0.
		 */
		public int getSum() {
			int result = 0;
			for (Entry<K, V> e : map.entrySet()) {
				if (e.getValue() instanceof CountMap<?, ?>) {
					result += ((CountMap<?,?>)e.getValue()).getSum();
				}
				else if (e.getValue() instanceof Integer) {
					result += ((Integer)e.getValue()).intValue();
				}
				else {
					throw new IllegalStateException("Unexpected value : [" + e.getValue().getClass() + "]");
				}
			}
			return result;
		}
	}

	private final CountMap<CritEvalId.FissileMaterial, CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>>> map;

	/**
	 * Constructor
	 */
	public CountCritCases() {
		// Every material, form and spectrum combination starts at 0, so the nested lookups
		// elsewhere always find a value.
		map = new CountMap<CritEvalId.FissileMaterial, CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>>>();
		for (CritEvalId.FissileMaterial fissMat : CritEvalId.FissileMaterial.values()) {
			CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>> map1 = 
				new CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum,Integer>>();
			for (CritEvalId.PhysicalForm physForm : CritEvalId.PhysicalForm.values()) {
				CountMap<CritEvalId.Spectrum, Integer> map2 = new CountMap<CritEvalId.Spectrum, Integer>();
				map1.getMap().put(physForm, map2);
				for (CritEvalId.Spectrum spectrum : CritEvalId.Spectrum.values()) {
					map2.getMap().put(spectrum, 0);
				}
				map1.getMap().put(physForm, map2);
			}
			map.getMap().put(fissMat, map1);
		}
	}

	/**
	 * Reads the cell for the id's material, form and spectrum, adds increment and writes the sum
	 * back; a negative increment lowers the count, and the result is not checked against any
	 * range.
	 */
	public void incrementEvaluationCount(CritEvalId evalId, int increment) {
		int oldCount = map.getMap().get(evalId.getFissileMaterial()).
				getMap().get(evalId.getPhysicalForm()).getMap().get(evalId.getSpectrum());
		int newCount = oldCount + increment;
		map.getMap().get(evalId.getFissileMaterial()).
				getMap().get(evalId.getPhysicalForm()).getMap().put(evalId.getSpectrum(), newCount);
	}
	
	/**
	 * Adds the contents of the specified other counter into this one. 
	 * 
	 * @param other
	 */
	public void mergeWith(CountCritCases other) {
		// other is only read; both counters are walked over the full enum value sets, which works
		// because each constructor filled every combination.
		Map<CritEvalId.FissileMaterial, CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>>> o1 = other.map.getMap();
		Map<CritEvalId.FissileMaterial, CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>>> t1 = map.getMap();
		for (CritEvalId.FissileMaterial fissMat : CritEvalId.FissileMaterial.values()) {
			Map<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>> o2 = o1.get(fissMat).getMap();
			Map<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>> t2 = t1.get(fissMat).getMap();
			for (CritEvalId.PhysicalForm physForm : CritEvalId.PhysicalForm.values()) {
				Map<CritEvalId.Spectrum, Integer> o3 = o2.get(physForm).getMap();
				Map<CritEvalId.Spectrum, Integer> t3 = t2.get(physForm).getMap();
				for (CritEvalId.Spectrum spectrum : CritEvalId.Spectrum.values()) {
					Integer oc = o3.get(spectrum);
					Integer tc = t3.get(spectrum);
					// Adds cell by cell: 2 here and 3 in other leaves 5 here.
					t3.put(spectrum, tc + oc);
				}
			}
		}
	}

	/**
	 * @return the map
	 */
	public CountMap<CritEvalId.FissileMaterial, CountMap<CritEvalId.PhysicalForm, CountMap<CritEvalId.Spectrum, Integer>>> getMap() {
		// Returns the live nested structure, so changes made through it affect this counter.
		return map;
	}
}
