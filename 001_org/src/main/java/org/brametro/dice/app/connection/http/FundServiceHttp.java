/*
 * Implements FundService on the client side by forwarding methods through the inherited call of
 * RemoteHttpClient. Each call gets a key string naming the method and its parameter types, plus
 * the arguments. The class holds no state, and the constructor only hands the URL to the
 * superclass. The filter-only listEvaluations is the one method that issues no key of its own; it
 * reuses the paged overload.
 */
package org.brametro.dice.app.connection.http;

import java.net.URL;
import java.util.List;

import org.brametro.dice.app.connection.DBConnectionException;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdFilter;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.service.FundService;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;

/**
 * Dies ist der Remote-Zugriffs-Stub für den FundService.
 * 
 */
public class FundServiceHttp extends RemoteHttpClient implements FundService {
    /**
     * Any DBConnectionException comes from the superclass constructor.
     */
    public FundServiceHttp(URL url) throws DBConnectionException {
        super(url);
    }

    @Override
    public boolean existEvaluation(FundEvalId id) {
        return call("FundService.existEvaluation(FundEvalId)", id);
    }

    @Override
    public int countEvaluations(FundEvalIdFilter filter) {
        // The Integer reply is unboxed to the int that the interface returns.
        Integer i = call("FundService.countEvaluations(FundEvalIdFilter)", filter);
        return i.intValue();
    }

    @Override
    public List<FundEvalIdInfo> listEvaluations() {
        return call("FundService.listEvaluations()");
    }

    @Override
    public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter) {
        // No sort is applied and the range runs from index 0 to Integer.MAX_VALUE. So a filter F
        // becomes the call (F, null, 0, 2147483647) under the four-parameter key.
        return listEvaluations(filter, null, 0, Integer.MAX_VALUE);
    }

    @Override
    public List<FundEvalIdInfo> listEvaluations(FundEvalIdFilter filter, MultiPropertiesMutableSortDefinition sortDef, int minIndex, int maxIndex) {
        // Both int bounds are boxed with Integer.valueOf so that every argument passes to call as
        // an object.
        return call("FundService.listEvaluations(FundEvalIdFilter, MultiPropertiesMutableSortDefinition, int, int)", filter,
                sortDef, Integer.valueOf(minIndex), Integer.valueOf(maxIndex));
    }

    @Override
    public FundEvaluation loadEvaluation(FundEvalId id) {
        return call("FundService.loadEvaluation(FundEvalId)", id);
    }

    @Override
    public void storeEvaluation(FundEvaluation eval) {
        // The reply of call is ignored because the method returns void.
        call("FundService.storeEvaluation(FundEvaluation)", eval);
    }

    @Override
    public DiceQueryCount count(DiceQuery query) throws Exception {
        return call("FundService.count(DiceQuery)", query);
    }

    @Override
    public DiceQueryResult search(DiceQuery query) throws Exception {
        return call("FundService.search(DiceQuery)", query);
    }
}
