package org.brametro.dice.domain.crit.sensitivity.abbn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.sens.domain.EnergyGroups;

/**
 * Contains all the sensitivity data of an ABBN sensitivity file
 */
public class AbbnSensitivityFile {

	/**
	 * The isotopes or zones, keyed by their code
	 */
	private Map<String, Table>	tables	= new HashMap<String, Table>();

	/**
	 * The energy groups of every table of the file
	 */
	private EnergyGroups		energyGroups;

	/**
	 * Usual sensitivities
	 */
	public enum ESensitivityData {
		FISSION, CAPTURE, INELASTIC, ELASTIC, NU_BAR, MU_BAR
	}


	/**
	 * Data of one isotope or zone
	 */
	public static class Table {
		
		private String				isotopeCode;

		private double				concentration;

		private List<Group>			groups;

		private double				sumOfAbsFission;

		/**
		 * The list is kept by reference. The sum covers only groups present when the table is
		 * built; groups appended to the list later are kept but not summed.
		 */
		public Table(String isotopeCode, double concentration, List<Group> groups) {
			this.isotopeCode = isotopeCode;
			this.concentration = concentration;
			this.groups = groups;
			sumOfAbsFission = 0d;
			for (Group group : groups) {
				sumOfAbsFission += group.fission;
			}
		}
		
		public String getIsotopeCode() {
			return isotopeCode;
		}
		
		public List<Group> getGroups() {
			return groups;
		}
	}

	/**
	 * Sensitivities of one energy group
	 */
	public static class Group {
		private int		groupNumber;

		private double	fission;

		private double	capture;

		private double	inelastic;

		private double	elastic;

		private double	nubar;

		private double	mubar;

		public Group(int groupNumber, double fission, double capture, double inelastic,
				double elastic, double nubar, double mubar) {
			this.groupNumber = groupNumber;
			this.fission = fission;
			this.capture = capture;
			this.inelastic = inelastic;
			this.elastic = elastic;
			this.nubar = nubar;
			this.mubar = mubar;
		}

		public int getGroupNumber() {
			return groupNumber;
		}

		public double getFission() {
			return fission;
		}

		public double getCapture() {
			return capture;
		}

		public double getInelastic() {
			return inelastic;
		}

		public double getElastic() {
			return elastic;
		}

		public double getNuBar() {
			return nubar;
		}

		public double getMuBar() {
			return mubar;
		}
	}

	/**
	 * @param tables List of Table objects. Each Table contains a list of Group objects.
	 */
	public AbbnSensitivityFile(List<Table> tables) {
		// Tables sharing an isotope code overwrite each other, so the last one wins.
		for (Table table : tables) {
			this.tables.put(table.getIsotopeCode(), table);
		}
	}

	/**
	 * @param tables List of Table objects. Each Table contains a list of Group objects.
	 * @param energyGroups the energy groups of the tables, one group per Group object
	 */
	public AbbnSensitivityFile(List<Table> tables, EnergyGroups energyGroups) {
		this(tables);
		this.energyGroups = energyGroups;
	}

	/**
	 * The energy groups of the sensitivities, the same for every isotope
	 */
	public EnergyGroups getEnergyGroups() {
		return energyGroups;
	}
	
	/**
	 * @param isotopeCode Zone identifier (tables are not always named after isotopes)
	 * @return Can be null if there is no such isotope
	 */
	public Table getTable(String isotopeCode) {
		return tables.get(isotopeCode);
	}
	
	/**
	 * All the isotopes used in this ABBN sensitivity file
	 */
	public List<String> getIsotopes() {
		// Order follows the HashMap, not the file; the result is a fresh list the caller may
		// modify.
		return new ArrayList<String>(tables.keySet());
	}
	
	/**
	 * @return One y value per group of getEnergyGroups()
	 */
	public double[] getSensitivities(String isotopeCode, ESensitivityData sensitivityData) {
		return getSensitivities(isotopeCode, sensitivityData, energyGroups);
	}

	/**
	 * @param isotopeCode
	 * @param sensitivityData
	 * @param energyGroups
	 * @return One y value per group
	 */
	public double[] getSensitivities(String isotopeCode, ESensitivityData sensitivityData,
			EnergyGroups energyGroups) {
		// An unknown isotope code throws NullPointerException, because getTable returns null.
		// energyGroups is never read.
		List<Group> groups = getTable(isotopeCode).getGroups();
		// One value per group in table order, e.g. 3 groups give 3 values.
		double[] result = new double[groups.size()];
		int i = 0;
		for (Group group : groups) {
			switch (sensitivityData) {
				case FISSION:
					result[i] = group.getFission();
					break;
				case CAPTURE:
					result[i] = group.getCapture();
					break;
				case INELASTIC:
					result[i] = group.getInelastic();
					break;
				case ELASTIC:
					result[i] = group.getElastic();
					break;
				case NU_BAR:
					result[i] = group.getNuBar();
					break;
				case MU_BAR:
					result[i] = group.getMuBar();
					break;
				default:
					// Reached only if a constant is added to ESensitivityData without a case here.
					throw new IllegalArgumentException("Unexpected sensitivityData ["
							+ sensitivityData + "]");
			}
			i++;
		}
		return result;
	}

	/**
	 * <code>true</code> if all sensitivities associated with this isotope and format are zeroes
	 * @param isotopeCode
	 * @param sensitivityData
	 * @return
	 */
	public boolean isEmpty(String isotopeCode, ESensitivityData sensitivityData) {
		// Passing null energyGroups works because it is unused; a table with no groups counts as
		// empty.
		double[] ys = getSensitivities(isotopeCode, sensitivityData, null);
		for (int i = 0; i < ys.length; i++) {
			if (ys[i] != 0d) {
				return false;
			}
		}
		return true;
	}
	
}
