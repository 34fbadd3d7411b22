/*
 * A search result row as a HashMap from column to its comparable value, so a column missing from
 * the row reads as null.
 */
package org.brametro.handbook.domain.search;

import java.util.HashMap;

import org.brametro.dice.schema.Column;

/**
 * One row of a search result: the value of each column of the row.
 */
public class QueryResultRow extends HashMap<Column, Comparable<?>> {
	public static final long serialVersionUID = 3048450144849904170L;
}
