package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;

/** Parameter bundle for a similarity computation on a given BALANCE */
public class BalanceSimilarityParam implements Serializable {

	/**
	 * Serial Version UID
	 */
	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Main parameter : CORE table for the balance item
	 */
	private final CoreTable coreTable;

	/**
	 * Do we collapse isotope masses
	 */
	private final boolean collapseIsotope;

	/**
	 * Default constructor
	 * @param coreTable CORE table for the balance item
	 * @param collapseIsotope Do we collapse isotope masses
	 */
	public BalanceSimilarityParam(CoreTable coreTable, boolean collapseIsotope) {
		super();
		// A null table is rejected at construction rather than when it is first used.
		if (coreTable == null)
			throw new NullPointerException("coreTable is null");
		// Instances serialize only if the CoreTable they hold is itself serializable.
		this.coreTable = coreTable;
		this.collapseIsotope = collapseIsotope;
	}

	/**
	 * @return Main parameter : CORE table for the balance item
	 */
	public CoreTable getCoreTable() {
		return coreTable;
	}

	/**
	 * @return Do we collapse isotope masses
	 */
	public boolean isCollapseIsotope() {
		return collapseIsotope;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// The output embeds the table's own toString, so its length follows that table's content.
		sb.append("coreTable=").append(coreTable);
		sb.append(" collapse=").append(collapseIsotope);
		return sb.toString();
	}

}
