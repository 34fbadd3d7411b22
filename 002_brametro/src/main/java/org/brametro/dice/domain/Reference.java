/*
 * Wraps one reference string as a serializable value whose equality and hash come only from that
 * string.
 */
package org.brametro.dice.domain;

import java.io.Serializable;

public class Reference implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private String reference;

	public Reference(String reference) {
		this.reference = reference;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Reference))
			return false;
		Reference other = (Reference) o;
		return reference.equals(other.reference);
	}

	@Override
	public int hashCode() {
		// Multiplying by 37 keeps equal strings on equal hashes, so hashing stays consistent with
		// equals.
		return 37 * reference.hashCode();
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
