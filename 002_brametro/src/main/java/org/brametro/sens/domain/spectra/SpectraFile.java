package org.brametro.sens.domain.spectra;

import java.util.List;

/**
 * One row per energy group, kept in the order given; bounds and data columns use the same
 * indexing.
 */
public class SpectraFile {

	public enum eSpectraData {
		FLUX,
		CAPTURE,
		FISSION,
		N2N,
		PRODUCT
	}
	
	public static class Group {
		
		private int groupNumber;
		private double eUp;
		private double flux;
		private double capture;
		private double fission;
		private double n2n;
		private double product;
		
		public Group(int groupNumber, double eUp, double flux, double capture, double fission, double n2n, double product) {
			this.groupNumber = groupNumber;
			this.eUp = eUp;
			this.flux = flux;
			this.capture = capture;
			this.fission = fission;
			this.n2n = n2n;
			this.product = product;
		}

		public int getGroupNumber() {
			return groupNumber;
		}

		public double getEUp() {
			return eUp;
		}

		public double getFlux() {
			return flux;
		}

		public double getCapture() {
			return capture;
		}

		public double getFission() {
			return fission;
		}

		public double getN2n() {
			return n2n;
		}

		public double getProduct() {
			return product;
		}
		
		
		
	}
	
	private List<Group> groups;

	public SpectraFile(List<Group> groups) {
		this.groups = groups;
	}
	
	public List<Group> getGroups() {
		return groups;
	}
	
	/**
	 * Returns one more value than there are groups: each group's upper energy in list order, then
	 * 1e-5 closing the last group. Three groups give four bounds; no groups give only [1e-5].
	 */
	public double[] getBounds() {
		double[] result = new double[groups.size()+1];
		int i=0;
		
		for (Group group: groups) {
			result[i] = group.getEUp();
			i++;
		}
		result[result.length -1] = 1e-5;  // lower energy bound of the last group
		
		return result;
	}
	
	/**
	 * The result has one value per group, in group order. A null argument throws
	 * NullPointerException at the switch.
	 */
	public double[] getSpectraDataColumn(eSpectraData spectraData) {
		double[] result = new double[groups.size()];
		int i=0;
		
		for (Group group: groups) {
			switch (spectraData) {
			case FLUX: result[i] = group.getFlux(); break;
			case CAPTURE: result[i] = group.getCapture(); break;
			case FISSION: result[i] = group.getFission(); break;
			case N2N: result[i] = group.getN2n(); break;
			case PRODUCT: result[i] = group.getProduct(); break;
			default: throw new IllegalArgumentException("Unexpected spectraData ["+spectraData+"]");
			}
			i++;
		}
		
		return result;
	}
	
	/**
	 * True when every value is exactly 0.0, and also when there are no groups; NaN counts as
	 * non-empty.
	 */
	public boolean isEmpty(eSpectraData spectraData) {
		double[] ys = getSpectraDataColumn(spectraData);
		for (int i=0; i<ys.length; i++) {
			if (ys[i] != 0.0) {
				return false;
			}
		}
		return true;
	}
	
	
	
}
