/*
 * Wraps a value so that equality and hash code are those of the wrapped value; two adapters around
 * equal values are equal even if their type arguments differ.
 */
package org.brametro.dice.app.gui.search;

/**
 * @param <T> Adapted class
 */
public class Adapter<T> {

	private T adaptee;
	
	public Adapter(T adaptee) {
		super();
		this.adaptee = adaptee;
	}

	/**
	 * @return the adaptee
	 */
	public T getAdaptee() {
		return adaptee;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Adapter)) {
			return false;
		}
		Adapter<T> o = (Adapter<T>)obj;
		return adaptee.equals(o.getAdaptee());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return adaptee.hashCode();
	}

}
