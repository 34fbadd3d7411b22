/*
 * Identifies where plot data comes from: either a user file with an optional format, or a
 * CritCaseId, never both. Each constructor sets one source and leaves the other null, and the
 * getters throw IllegalStateException when asked for the missing one, so callers test isUserFile
 * first. Equality compares all three fields, and ordering puts user files before case ids.
 */
package org.brametro.dice.app.gui.theme.crit.plots;

import java.io.File;

import org.brametro.dice.domain.crit.CritCaseId;

/**
 * Gère l'adresse capable de récupérer les données pour représentation sur un plot.<br>
 * Instances immuables.
 */
public class PlotOrigin implements Comparable<PlotOrigin> {
	
	private final File userFile;
	private final Object format;
	private final CritCaseId critCaseId;
	
	/**
	 * The format may be null; for the same file, compareTo then ranks this origin before one with
	 * a format.
	 */
	public PlotOrigin(File userFile, Object format) {
		if(userFile == null) {throw new NullPointerException("userFile");}
		this.userFile = userFile;
		this.format = format; // Peut-être null
		this.critCaseId = null;
	}

	public PlotOrigin(CritCaseId critCaseId) {
		if(critCaseId == null) {throw new NullPointerException("critCaseId");}
		this.userFile = null;
		this.format = null;
		this.critCaseId = critCaseId;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof PlotOrigin)) return false;
		PlotOrigin o = (PlotOrigin)obj;
		return
				(userFile == null ? o.userFile == null : userFile.equals(o.userFile)) &&
				(format == null ? o.format == null : format.equals(o.format)) &&
				(critCaseId == null ? o.critCaseId == null : critCaseId.equals(o.critCaseId));
	}
	
	@Override
	public int hashCode() {
		// Only the present source is hashed, so two origins that differ only by format share a
		// hash, and equals still tells them apart.
		return userFile != null ? userFile.hashCode() : critCaseId.hashCode();
	}
	
	public boolean isUserFile() {
		return userFile != null;
	}
	
	public File getUserFile() {
		if(userFile == null) {
			throw new IllegalStateException("Instance was built with CritCaseId : " + String.valueOf(critCaseId));
		}
		return userFile;
	}

	/**
	 * Can return null for a file origin built without a format; it throws only for a case id
	 * origin.
	 */
	public Object getUserFileFormat() {
		if(userFile == null) {
			throw new IllegalStateException("Instance was built with CritCaseId : " + String.valueOf(critCaseId));
		}
		return format;
	}

	public CritCaseId getCritCaseId() {
		if(userFile != null) {
			throw new IllegalStateException("Instance was built with user file : " + String.valueOf(userFile));
		}
		return critCaseId;
	}
	
	/**
	 * Retourne une étiquette d'affichage décrivant l'origine des données du plot.
	 */
	public String getLabel() {
		return userFile != null ? userFile.getName() : critCaseId.toShortString();
	}

	@Override
	public int compareTo(PlotOrigin o) {
		// For the same file, formats are compared by their String.valueOf text, with a null format
		// lowest. For example, file A with no format against A with format "x" gives -1.
		if(userFile != null) {
			if(o.userFile != null) {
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
		// this est une critCaseId : elle est toujours > à une userFile
		if(o.userFile != null) {
			return 1;
		}
		// o est une critCaseId également
		return critCaseId.compareTo(o.critCaseId);
	}
}
