/*
 * Client-side implementation of AlarmService that forwards every interface method through the call
 * method inherited from RemoteHttpClient. Each method passes a key string and then its arguments.
 * The key string names the method with its parameter types. The method returns whatever call
 * yields, typed to the declared return type. The class keeps no fields of its own; the constructor
 * only hands the URL to the superclass.
 */
package org.brametro.dice.app.connection.http;

import java.net.URL;
import java.util.List;

import org.brametro.dice.app.connection.DBConnectionException;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdFilter;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.service.AlarmService;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;

public class AlarmServiceHttp extends RemoteHttpClient implements AlarmService {
    /**
     * Any DBConnectionException comes from the superclass constructor, which receives the URL
     * unchanged.
     */
    public AlarmServiceHttp(URL url) throws DBConnectionException {
        super(url);
    }

    @Override
    public boolean existEvaluation(AlarmEvalId id) {
        return call("AlarmService.existEvaluation(AlarmEvalId)", id);
    }

    @Override
    public int countEvaluations(AlarmEvalIdFilter filter) {
        // The reply is received as an Integer and unboxed, since the interface returns a primitive
        // int.
        Integer number = call("AlarmService.countEvaluations(AlarmEvalIdFilter)", filter);
        return number.intValue();
    }

    @Override
    public List<AlarmEvalIdInfo> listEvaluations() {
        return call("AlarmService.listEvaluations()");
    }

    @Override
    public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter) {
        return call("AlarmService.listEvaluations(AlarmEvalIdFilter)", filter);
    }

    @Override
    public List<AlarmEvalIdInfo> listEvaluations(AlarmEvalIdFilter filter, MultiPropertiesMutableSortDefinition sortDef, int minIndex,
            int maxIndex) {
        // The int bounds are boxed with Integer.valueOf so they travel as objects alongside filter
        // and sortDef. Because the key lists all four parameter types, this overload stays apart
        // from the other two listEvaluations keys.
        return call("AlarmService.listEvaluations(AlarmEvalIdFilter, MultiPropertiesMutableSortDefinition, int, int)",
                filter, sortDef, Integer.valueOf(minIndex), Integer.valueOf(maxIndex));
    }

    @Override
    public AlarmEvaluation loadEvaluation(AlarmEvalId id) {
        return call("AlarmService.loadEvaluation(AlarmEvalId)", id);
    }

    @Override
    public void storeEvaluation(AlarmEvaluation eval) {
        // The result of call is ignored because the method returns nothing.
        call("AlarmService.storeEvaluation(AlarmEvaluation)", eval);
    }

    @Override
    public DiceQueryCount count(DiceQuery query) throws Exception {
        return call("AlarmService.count(DiceQuery)", query);
    }

    @Override
    public DiceQueryResult search(DiceQuery query) throws Exception {
        return call("AlarmService.search(DiceQuery)", query);
    }
}
