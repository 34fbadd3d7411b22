/*
 * search takes a DiceQuery plus the response columns wanted and gives a DiceQueryResult, count
 * takes the query alone, and both declare throws Exception.
 */
package org.brametro.dice.service;

import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;

/**
 * Services for all themes.
 */
public interface ThemeService {

    DiceQueryResult search(DiceQuery query, DiceQueryColumns responseColumns) throws Exception;

    DiceQueryCount count(DiceQuery query) throws Exception;

}
