package org.brametro.dice.domain.search;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.brametro.dice.schema.Column;

public interface DiceQueryResult extends Serializable {

    List<Column> getColumns();

    /**
     * Each row maps Column to value, so cells are looked up by column, not by position.
     */
    List<Map<Column, Comparable>> getRows();

    int getNbRows();

    Map<Column, Comparable> rowAt(int index);

}
