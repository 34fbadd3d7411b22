package org.brametro.sens.domain;

import java.io.File;
import java.io.Serializable;

/**
 * Where the data of a plot come from: either a user file (with an optional format) or the id of a
 * database object.<br>
 * Immutable instances.
 * @param <T> type of the database object id
 */
public class PlotOrigin<T extends Comparable<T>> implements Comparable<PlotOrigin<T>>, Serializable {
	public static final long serialVersionUID = 4920538032656433989L;

	private final File userFile;
	private final Object format;
	private final T id;

	public PlotOrigin(File userFile, Object format) {
		// Exactly one of userFile and id is set. isUserFile and the getters rely on that.
		if(userFile == null) {throw new NullPointerException("userFile");}
		this.userFile = userFile;
		this.format = format; // may be null
		this.id = null;
	}

	public PlotOrigin(T id) {
		if(id == null) {throw new NullPointerException("id");}
		this.userFile = null;
		this.format = null;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof PlotOrigin)) return false;
		PlotOrigin<?> o = (PlotOrigin<?>)obj;
		return
				(userFile == null ? o.userFile == null : userFile.equals(o.userFile)) &&
				(format == null ? o.format == null : format.equals(o.format)) &&
				(id == null ? o.id == null : id.equals(o.id));
	}

	@Override
	public int hashCode() {
		// format is left out of the hash. Equal origins still hash alike.
		return userFile != null ? userFile.hashCode() : id.hashCode();
	}

	public boolean isUserFile() {
		return userFile != null;
	}

	public File getUserFile() {
		if(userFile == null) {
			throw new IllegalStateException("Instance was built with id : " + String.valueOf(id));
		}
		return userFile;
	}

	public Object getUserFileFormat() {
		if(userFile == null) {
			throw new IllegalStateException("Instance was built with id : " + String.valueOf(id));
		}
		return format;
	}

	public T getId() {
		if(userFile != null) {
			throw new IllegalStateException("Instance was built with user file : " + String.valueOf(userFile));
		}
		return id;
	}

	/**
	 * Display label: the name of the user file, or the id.
	 */
	@Override
	public String toString() {
		return userFile != null ? userFile.getName() : id.toString();
	}

	@Override
	public int compareTo(PlotOrigin<T> o) {
		if(userFile != null) {
			if(o.userFile != null) {
				// User files sort before ids. For the same file a null format comes first,
				// then formats by their text.
				int r = userFile.compareTo(o.userFile);
				if(r != 0) return r;
				if(format != null) {
					if(o.format != null) {
						return (String.valueOf(format)).compareTo(String.valueOf(o.format));
					}
					return 1;
				} else {
					if(o.format != null) {
						return -1;
					}
					return 0;
				}
			}
			return -1;
		}
		// this holds an id: it always sorts after a user file
		if(o.userFile != null) {
			return 1;
		}
		return id.compareTo(o.id);
	}
}
