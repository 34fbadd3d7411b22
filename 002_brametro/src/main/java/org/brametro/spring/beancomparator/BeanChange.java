/*
 * Holds one detected property difference as an immutable value: the path and both values are set
 * once in the constructor and only read afterwards. Serializing it serializes both values too, so
 * they must be serializable.
 */
package org.brametro.spring.beancomparator;

import java.io.Serializable;

/**
 * One difference found between two versions of a bean: the path of the property and its value
 * in the first and in the second version.
 */
public class BeanChange implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String propertyPath;
	private final Object oldValue;
	private final Object newValue;

	public BeanChange(String propertyPath, Object oldValue, Object newValue) {
		this.propertyPath = propertyPath;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getPropertyPath() {
		return propertyPath;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	@Override
	public String toString() {
		// Prints for example "price: 10 -> 12"; a null value prints as "null".
		return propertyPath + ": " + oldValue + " -> " + newValue;
	}
}
