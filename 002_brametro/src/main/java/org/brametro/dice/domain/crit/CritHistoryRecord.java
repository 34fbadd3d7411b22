/*
 * Holds the stored metadata of one version of a criticality evaluation in final fields set once by
 * the constructor and only read through getters.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.util.Date;

/**
 * One saved version of a criticality evaluation, as recorded in dice_versions: the version id,
 * when and by whom it was stored, whether it is the active one and the comment given on saving.
 */
public class CritHistoryRecord implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private final CritEvalId evalId;
	private final int version;
	private final Date updateTs;
	private final int updatedBy;
	private final boolean active;
	private final String comments;

	public CritHistoryRecord(CritEvalId evalId, int version, Date updateTs, int updatedBy, boolean active,
			String comments) {
		this.evalId = evalId;
		this.version = version;
		this.updateTs = updateTs;
		this.updatedBy = updatedBy;
		this.active = active;
		this.comments = comments;
	}

	public CritEvalId getEvalId() {
		return evalId;
	}

	/**
	 * The id of the version row; later versions have greater ids.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns the same Date object the constructor received, not a copy, so a caller that changes
	 * it also changes this record.
	 */
	public Date getUpdateTs() {
		return updateTs;
	}

	/**
	 * Id of the user who stored this version.
	 */
	public int getUpdatedBy() {
		return updatedBy;
	}

	public boolean isActive() {
		return active;
	}

	public String getComments() {
		return comments;
	}
}
