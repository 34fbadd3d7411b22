package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.Isotope;

/**
 * The Class BalanceFile.
 *
 */
public class BalanceFile implements Serializable {
	/** The Constant serialVersionUID. */
	public static final long serialVersionUID = 4920538032656433989L;
	

	/** The zones in core. */
	private List<Integer> zonesInCore = new ArrayList<Integer>();

	/** The reactor. */
	private ReactorTable reactor;
	
	/** The zones. */
	private Map<Integer, ZoneTable> zones = new HashMap<Integer, ZoneTable>();
	
	/** The core. */
	private CoreTable core;

	/**
	 * Gets the all isotopes.
	 *
	 * @return the all isotopes
	 */
	public Set<Isotope> getAllIsotopes() {
		Set<Isotope> result = new HashSet<Isotope>();
		// The reactor and core must both be set before this call, or it throws
		// NullPointerException. An isotope that appears in several tables is listed once.
		result.addAll(reactor.getIsotopes());
		result.addAll(core.getIsotopes());
		for (ZoneTable zone : zones.values()) {
			result.addAll(zone.getIsotopes());
		}
		return result;
	}

	/**
	 * Gets the zones with fuel isotopes.
	 *
	 * @return the zones with fuel isotopes
	 */
	public SortedSet<Integer> getZonesWithFuelIsotopes() {
		// TreeSet returns zone indexes in ascending order without duplicates, e.g. zones 3, 1 and
		// 3 give [1, 3].
		SortedSet<Integer> result = new TreeSet<Integer>();
		for (ZoneTable zone: zones.values()) {
			FOR_ISO: for (Isotope iso: zone.getIsotopes()) {
				if (iso.isFuel()) {
					// The isotope comes from this zone's own key set, so the lookup only throws if
					// its line is null. A negative concentration also counts as non-zero, and a
					// null concentration throws.
					if (zone.getIsotopeLine(iso).getConc().signum() != 0) {
						// The index stored is the zone's own getZoneIndex value, not the key it
						// has in the zones map.
						result.add(zone.getZoneIndex());
						// One fuel isotope with non-zero concentration is enough, so the remaining
						// isotopes of this zone are skipped.
						break FOR_ISO;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the zones in core.
	 *
	 * @return the zones in core
	 */
	public List<Integer> getZonesInCore() {
		return zonesInCore;
	}
	
	/**
	 * Sets the zones in core.
	 *
	 * @param zonesInCore the new zones in core
	 */
	public void setZonesInCore(List<Integer> zonesInCore) {
		// Keeps the caller's list itself, not a copy. Null is accepted, and getZonesInCore then
		// returns null.
		this.zonesInCore = zonesInCore;
	}


	/**
	 * Gets the core.
	 *
	 * @return the core
	 */
	public CoreTable getCore() {
		return core;
	}

	/**
	 * Sets the core.
	 *
	 * @param core the new core
	 */
	public void setCore(CoreTable core) {
		this.core = core;
	}

	/**
	 * Gets the reactor.
	 *
	 * @return the reactor
	 */
	public ReactorTable getReactor() {
		return reactor;
	}

	/**
	 * Sets the reactor.
	 *
	 * @param reactor the new reactor
	 */
	public void setReactor(ReactorTable reactor) {
		this.reactor = reactor;
	}

	/**
	 * Gets the zones.
	 *
	 * @return the zones
	 */
	public Map<Integer, ZoneTable> getZones() {
		return zones;
	}

	/**
	 * Sets the zones.
	 *
	 * @param zones the new zones
	 */
	public void setZones(Map<Integer, ZoneTable> zones) {
		this.zones = zones;
	}

}
