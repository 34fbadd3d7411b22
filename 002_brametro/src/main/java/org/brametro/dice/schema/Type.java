/*
 * Pairs a type id with the factory class name that Schema.addType instantiates and then registers
 * under that id.
 */
package org.brametro.dice.schema;

import java.io.Serializable;

public class Type implements Serializable {
	public static final long serialVersionUID = 4920538032656433989L;
	
	private String id;
	private String factoryClassName;
	
	public Type(String id, String factoryClassName) {
		this.id = id;
		this.factoryClassName = factoryClassName;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getFactoryClassName() {
		return this.factoryClassName;
	}

}
