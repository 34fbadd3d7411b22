package org.brametro.dice.app.gui.result;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.schema.Column;

/**
 * Group of display {@link Column}s with their formaters. It is provided with a unique id
 * and may be cut into sub-containers.
 * 
 */
public class ColumnsChooserColumns {

	/**
	 * Unique container id. It is the coma separated enumeration of the underlying
	 * {@link #columnsIds}, or the {@link #label} if {@link #columnsIds} is empty.
	 */
	private String id;
	private boolean alwaysSelected;
	private String label;
	private List<Column> columnsIds;
	private List<Format> formaters; // may contain null elements
	private List<ColumnsChooserColumns> children;

	public ColumnsChooserColumns(String label) {
		// A group without columns takes its label as its id.
		this(label, false, new Column[0], new Format[0]);
	}

	public ColumnsChooserColumns(String label, boolean alwaysSelected, Column columnId,
			Format formater) {
		this(label, alwaysSelected, new Column[] { columnId }, new Format[] { formater });
	}

	public ColumnsChooserColumns(String label, boolean alwaysSelected,
			Column[] columnIds, Format[] formaters) {
		// formaters may be null, which gives every column a null formatter. Otherwise it needs one
		// entry per column. columnIds must not be null.
		if (formaters != null && columnIds.length != formaters.length) { throw new IllegalArgumentException(
		    "columnIds, formaters array length mismatch"); }
		this.label = label;
		this.alwaysSelected = alwaysSelected;

		this.columnsIds = new ArrayList<>();
		this.formaters = new ArrayList<>();
		StringBuilder sbId = new StringBuilder();
		for (int i = 0; i < columnIds.length; i++) {
			columnsIds.add(columnIds[i]);
			this.formaters.add(formaters != null ? formaters[i] : null);
			if (i > 0) {
				sbId.append(","); //$NON-NLS-1$
			}
			sbId.append(columnIds[i].toString());
		}
		// Columns a and b give the id "a,b". Groups without columns are identified by label, so
		// two such groups with the same label are equal.
		this.id = sbId.length() > 0 ? sbId.toString() : label;

		children = new ArrayList<>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality and hash depend only on id. Groups with the same columns are interchangeable in
		// maps and contains(), whatever their label, flag or children.
		if (o == this) { return true; }
		if (!(o instanceof ColumnsChooserColumns)) { return false; }
		ColumnsChooserColumns other = (ColumnsChooserColumns) o;
		return id.equals(other.id);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isAlwaysSelected() {
		return alwaysSelected;
	}

	/**
	 * May be empty (n.b. not {@code null}).
	 */
	public List<Column> getColumnsIds() {
		return columnsIds;
	}

	/**
	 * May be empty (n.b. not {@code null}).
	 */
	public List<Format> getFormaters() {
		return formaters;
	}

	public List<ColumnsChooserColumns> getChildren() {
		return children;
	}

	public void addChild(ColumnsChooserColumns child) {
		children.add(child);
	}

}
