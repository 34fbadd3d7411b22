/*
 * Concatenates two query results into one. All rows of result1 come first, then those of result2,
 * and each is copied into a new row that starts with a CONNECTION column holding 1 or 2. The
 * column list is result1's columns behind that extra column, and closing closes both results.
 */
package org.brametro.dice.domain.connection.mux;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;

public class DiceQueryResultMux implements DiceQueryResult {

  /**
   * Synthetic column telling which connection a row came from; the same instance is used as key in
   * every decorated row.
   */
  private final Column connColumn = new Column("CONNECTION", "int", Integer.class);
  private final DiceQueryResult result1;
  private final DiceQueryResult result2;

  private class ResultMuxIterator implements Iterator<QueryResultRow> {

    private final Iterator<QueryResultRow> iterator1;
    private final Iterator<QueryResultRow> iterator2;

    public ResultMuxIterator(Iterator<QueryResultRow> iterator1, Iterator<QueryResultRow> iterator2) {
      this.iterator1 = iterator1;
      this.iterator2 = iterator2;
    }

    @Override
    public boolean hasNext() {
      // True while either side has rows left.
      return (iterator1.hasNext() ? true : iterator2.hasNext());
    }

    @Override
    public QueryResultRow next() {
      // Drains iterator1 completely before taking anything from iterator2, so rows are tagged 1
      // until the first result is exhausted and 2 afterwards.
      return (iterator1.hasNext() ? decorate(1, iterator1.next()) : decorate(2, iterator2.next()));
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

  }

  public DiceQueryResultMux(DiceQueryResult result1, DiceQueryResult result2) {
    this.result1 = result1;
    this.result2 = result2;
  }

  @Override
  public List<Column> getColumns() {
    List<Column> result = new ArrayList<>();
    result.add(connColumn);
    // Only result1's columns are listed, so result2's rows are expected to use the same columns.
    result.addAll(result1.getColumns());
    return (result);
  }

  @Override
  public Iterator<QueryResultRow> iterator() {
    return (new ResultMuxIterator(result1.iterator(), result2.iterator()));
  }

  @Override
  public void close() {
    result1.close();
    result2.close();
  }

  /**
   * Copies the raw row into a fresh one after the connection index, leaving the source row
   * unchanged.
   */
  private QueryResultRow decorate(int connIdx, QueryResultRow rawRow) {
    QueryResultRow row = new QueryResultRow();
    row.put(connColumn, connIdx);
    row.putAll(rawRow);
    return (row);
  }

}
