package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The Class ThreeGroupsData.
 *
 */
public class ThreeGroupsData implements Serializable {
	/** The Constant serialVersionUID. */
	public static final long serialVersionUID = 4920538032656433989L;
	
	/**
	 * Instantiates a new three groups data.
	 */
	public ThreeGroupsData() {
	}


	// ///////////////////////////////////////////////////////////////////////////////
	// Capture
	// ///////////////////////////////////////////////////////////////////////////////
	/** The capture g31. */
	private BigDecimal captureG31;
	
	/** The capture g32. */
	private BigDecimal captureG32;
	
	/** The capture g33. */
	private BigDecimal captureG33;
	
	/**
	 * Gets the capture g31.
	 *
	 * @return the capture g31
	 */
	public BigDecimal getCaptureG31() {
		// Returns null until setCaptureG31 has been called, because the constructor assigns no
		// defaults.
		return captureG31;
	}

	/**
	 * Sets the capture g31.
	 *
	 * @param captureg31
	 *            the new capture g31
	 */
	public void setCaptureG31(BigDecimal captureg31) {
		// Stores the value as given, without a null check or rescaling. BigDecimal is immutable,
		// so sharing the reference with the caller cannot change this field later.
		this.captureG31 = captureg31;
	}

	/**
	 * Gets the capture g32.
	 *
	 * @return the capture g32
	 */
	public BigDecimal getCaptureG32() {
		return captureG32;
	}

	/**
	 * Sets the capture g32.
	 *
	 * @param captureg32
	 *            the new capture g32
	 */
	public void setCaptureG32(BigDecimal captureg32) {
		this.captureG32 = captureg32;
	}

	/**
	 * Gets the capture g33.
	 *
	 * @return the capture g33
	 */
	public BigDecimal getCaptureG33() {
		return captureG33;
	}

	/**
	 * Sets the capture g33.
	 *
	 * @param captureg33
	 *            the new capture g33
	 */
	public void setCaptureG33(BigDecimal captureg33) {
		this.captureG33 = captureg33;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Fission
	// ///////////////////////////////////////////////////////////////////////////////
	/** The fission g31. */
	private BigDecimal fissionG31;
	
	/** The fission g32. */
	private BigDecimal fissionG32;
	
	/** The fission g33. */
	private BigDecimal fissionG33;

	/**
	 * Gets the fission g31.
	 *
	 * @return the fission g31
	 */
	public BigDecimal getFissionG31() {
		// Fission, capture and flux values are set independently. This class never checks that the
		// three groups agree with each other or add up to anything.
		return fissionG31;
	}

	/**
	 * Sets the fission g31.
	 *
	 * @param fissiong31
	 *            the new fission g31
	 */
	public void setFissionG31(BigDecimal fissiong31) {
		this.fissionG31 = fissiong31;
	}

	/**
	 * Gets the fission g32.
	 *
	 * @return the fission g32
	 */
	public BigDecimal getFissionG32() {
		return fissionG32;
	}

	/**
	 * Sets the fission g32.
	 *
	 * @param fissiong32
	 *            the new fission g32
	 */
	public void setFissionG32(BigDecimal fissiong32) {
		this.fissionG32 = fissiong32;
	}

	/**
	 * Gets the fission g33.
	 *
	 * @return the fission g33
	 */
	public BigDecimal getFissionG33() {
		return fissionG33;
	}

	/**
	 * Sets the fission g33.
	 *
	 * @param fissiong33
	 *            the new fission g33
	 */
	public void setFissionG33(BigDecimal fissiong33) {
		this.fissionG33 = fissiong33;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Flux
	// ///////////////////////////////////////////////////////////////////////////////
	/** The flux g31. */
	private BigDecimal fluxG31;
	
	/** The flux g32. */
	private BigDecimal fluxG32;
	
	/** The flux g33. */
	private BigDecimal fluxG33;

	/**
	 * Gets the flux g31.
	 *
	 * @return the flux g31
	 */
	public BigDecimal getFluxG31() {
		// Returns null until set, like every other field here. Callers doing arithmetic must
		// handle the unset case.
		return fluxG31;
	}

	/**
	 * Sets the flux g31.
	 *
	 * @param fluxG31 the new flux g31
	 */
	public void setFluxG31(BigDecimal fluxG31) {
		// The parameter has the same name as the field, so the this qualifier is required for the
		// assignment to take effect.
		this.fluxG31 = fluxG31;
	}

	/**
	 * Gets the flux g32.
	 *
	 * @return the flux g32
	 */
	public BigDecimal getFluxG32() {
		return fluxG32;
	}

	/**
	 * Sets the flux g32.
	 *
	 * @param fluxG32 the new flux g32
	 */
	public void setFluxG32(BigDecimal fluxG32) {
		this.fluxG32 = fluxG32;
	}

	/**
	 * Gets the flux g33.
	 *
	 * @return the flux g33
	 */
	public BigDecimal getFluxG33() {
		return fluxG33;
	}

	/**
	 * Sets the flux g33.
	 *
	 * @param fluxG33 the new flux g33
	 */
	public void setFluxG33(BigDecimal fluxG33) {
		this.fluxG33 = fluxG33;
	}

}
