/*
 * Three sensitivity data origins; unlike EFormat it has no SG33 constant.
 */
package org.brametro.dice.domain.crit.sensitivity;

public enum EOrigin {
	ABBN, TSUNAMI1D, TSUNAMI3D
}
