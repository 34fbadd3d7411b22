package org.brametro.dice.domain;

import java.io.Serializable;

/**
 * Dictionary entry identified by its dictionary name and id. The fields are final, so an entry
 * never changes after construction.
 */
public abstract class DicEntry implements Comparable<DicEntry>, Renderable,Serializable {

	public static final long serialVersionUID = 4920538032656433989L;
	
	protected final int id;

	protected final String dicName;

	protected final String descr;

	public DicEntry(int id, String dicName, String descr) {
		this.id = id;
		this.dicName = dicName;
		this.descr = descr;
	}

	/**
	 * Two dictionaries may use the same id, so both fields are compared. hashCode uses only the
	 * id, which keeps it consistent with this.
	 */
	public boolean equals(Object obj) {
		if ( obj == this ) return true;
		if ( ( obj instanceof DicEntry ) == false ) return false;
		DicEntry other = (DicEntry)obj;
		return dicName.equals(other.dicName) && id==other.id ;
	}

	public int hashCode() {
		return id;
	}

	/**
	 * Sorts by description, then by id. The same id always compares 0, even when the descriptions
	 * differ.
	 */
	public int compareTo(DicEntry o) {
		if ( id == o.id ) return 0;
		int r = descr.compareTo(o.descr);
		if ( r != 0 ) return r;
		
		if ( id < o.id ) return -1;		
		return 1;
	}

	public Object getSQLId() {
		return id;
	}

	public String getDescr() {
		return descr;
	}

	public String getDicName() {
		return dicName;
	}

	public int getId() {
		return id;
	}

	public String toString() {
		return descr;
	}

	public String toDebugString() {
		return id+" ("+descr+")";
	}
}
