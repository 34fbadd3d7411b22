package org.brametro.dice.domain.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.dice.schema.Column;
import org.brametro.handbook.domain.search.QueryResultRow;

/**
 * Result of a search. The rows come either one by one from iterator(), as a service streams them,
 * or all at once from getRows(). A result gives its rows as often as asked; a streamed one
 * (e.g. over HTTP) reads its source once and keeps the rows, and close() releases that source.
 */
public interface DiceQueryResult extends Serializable {

    List<Column> getColumns();

    /**
     * Each row maps Column to value, so cells are looked up by column, not by position.
     * By default the rows are read from iterator() on each call.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    default List<Map<Column, Comparable>> getRows() {
        List<Map<Column, Comparable>> rows = new ArrayList<Map<Column, Comparable>>();
        Iterator<QueryResultRow> it = iterator();
        while (it.hasNext()) {
            rows.add((Map) it.next());
        }
        return rows;
    }

    default int getNbRows() {
        return getRows().size();
    }

    default Map<Column, Comparable> rowAt(int index) {
        return getRows().get(index);
    }

    /**
     * @return the rows in order, one by one
     */
    Iterator<QueryResultRow> iterator();

    /**
     * Releases what the result holds open; by default nothing.
     */
    default void close() {
    }

}
