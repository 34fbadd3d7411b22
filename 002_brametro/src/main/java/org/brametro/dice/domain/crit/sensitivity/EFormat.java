package org.brametro.dice.domain.crit.sensitivity;

/**
 * File format. For instance we may know that we have a case for TSUNAMI-1D but not for TSUNAMI-3D
 */
public enum EFormat {
	ABBN, TSUNAMI1D, TSUNAMI3D, SG33;

	@Override
	public String toString() {
		switch (this) {
			case ABBN:
				return "ABBN";
			case TSUNAMI1D:
				// The display label differs from the constant name, so valueOf on a toString
				// result fails for this constant.
				return "TSUNAMI1D/SUSD3D";
			case TSUNAMI3D:
				return "TSUNAMI3D";
			case SG33:
				return "SG33";
			default:
				return super.toString();
		}
	}
}
