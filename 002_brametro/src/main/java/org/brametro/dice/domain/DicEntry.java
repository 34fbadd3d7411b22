package org.brametro.dice.domain;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Dictionary entry identified by its dictionary name and id. The fields are final, so an entry
 * never changes after construction.
 */
public abstract class DicEntry implements Comparable<DicEntry>, Renderable,Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * The shared instance of each entry, keyed by the entry itself (dictionary name and id).
	 */
	private static final Map<DicEntry, DicEntry> interned = new ConcurrentHashMap<DicEntry, DicEntry>();
	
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
	 * Sorts by description, then by id. The same id compares 0 only with the same description.
	 */
	public int compareTo(DicEntry o) {
		if ( id == o.id && Objects.equals(descr, o.descr) ) return 0;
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

	/**
	 * @return the dictionary of this entry, whose name is getDicName()
	 */
	public abstract HandbookDictionary getDic();

	/**
	 * @return the shared instance equal to the given entry: the first one interned, or the last
	 *         one given to internUpdate
	 */
	@SuppressWarnings("unchecked")
	public static <DE extends DicEntry> DE intern(DE entry) {
		DicEntry shared = interned.putIfAbsent(entry, entry);
		return (shared == null) ? entry : (DE) shared;
	}

	/**
	 * Makes the given entry the shared instance of its dictionary name and id, e.g. after its
	 * description changed, so that intern gives it from now on. Instances handed out before keep
	 * their description.
	 */
	public static void internUpdate(DicEntry entry) {
		interned.put(entry, entry);
	}

	public String toString() {
		return descr;
	}

	public String toDebugString() {
		return id+" ("+descr+")";
	}
}
