/*
 * Implements CritService on the client side by forwarding every method through the inherited call
 * of RemoteHttpClient. Each method passes a key string and then its own arguments. The key is
 * built from the interface name, the method name and the parameter types. The result of call is
 * returned typed to the declared return type. No state is kept here; the URL only goes to the
 * superclass constructor. Unlike AlarmServiceHttp and FundServiceHttp, count and search here
 * declare no checked exception.
 */
package org.brametro.dice.app.connection.http;

import java.net.URL;
import java.util.List;
import java.util.SortedSet;

import org.brametro.dice.app.connection.DBConnectionException;
import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.crit.CountCritCases;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdFilter;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryCount;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.schema.Column;
import org.brametro.dice.service.CritService;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;

/**
 * Dies ist der Remote-Zugriffs-Stub für den CritService.
 * 
 */
public class CritServiceHttp extends RemoteHttpClient implements CritService {
    /**
     * Any DBConnectionException is raised by the superclass constructor receiving the URL.
     */
    public CritServiceHttp(URL url) throws DBConnectionException {
        super(url);
    }

    @Override
    public CountCritCases countCases() {
        return call("CritService.countCases()");
    }

    @Override
    public boolean existsEvaluation(CritEvalId id) {
        // The reply of call is returned directly as the primitive boolean, so it is unboxed on
        // return.
        return call("CritService.existsEvaluation(CritEvalId)", id);
    }

    @Override
    public int countEvaluations(CritEvalIdFilter filter) {
        // The reply is received as an Integer and unboxed to the primitive int that the interface
        // declares.
        Integer i = call("CritService.countEvaluations(CritEvalIdFilter)", filter);
        return i.intValue();
    }

    @Override
    public List<CritEvalIdInfo> listEvaluations() {
        return call("CritService.listEvaluations()");
    }

    @Override
    public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter) {
        return call("CritService.listEvaluations(CritEvalIdFilter)", filter);
    }

    @Override
    public List<CritEvalIdInfo> listEvaluations(CritEvalIdFilter filter, MultiPropertiesMutableSortDefinition sortDef, int minIndex,
            int maxIndex) {
        // minIndex and maxIndex are boxed so that all four arguments pass as objects. The key's
        // full parameter list separates this overload from the other listEvaluations variants.
        return call("CritService.listEvaluations(CritEvalIdFilter, MultiPropertiesMutableSortDefinition, int, int)",
                filter, sortDef, Integer.valueOf(minIndex), Integer.valueOf(maxIndex));
    }

    @Override
    public CritEvaluation loadEvaluation(CritEvalId id) {
        return call("CritService.loadEvaluation(CritEvalId)", id);
    }

    @Override
    public void storeEvaluation(CritEvaluation eval) {
        call("CritService.storeEvaluation(CritEvaluation)", eval);
    }

    @Override
    public DiceQueryCount count(DiceQuery query) {
        return call("CritService.count(DiceQuery)", query);
    }

    @Override
    public DiceQueryResult search(DiceQuery query) {
        return call("CritService.search(DiceQuery)", query);
    }

    @Override
    public SortedSet<CritEvalId> getCritEvaluationsUsingDicEntry(DicEntry dicEntry, Column column) {
        // The three UsingDicEntry lookups share the same argument pair, a DicEntry and a Column.
        // They differ only in their key string and in whether they return evaluation, case or
        // subcase ids as a SortedSet.
        return call("CritService.getCritEvaluationsUsingDicEntry(DicEntry, Column)", dicEntry, column);
    }

    @Override
    public SortedSet<CritCaseId> getCritCasesUsingDicEntry(DicEntry dicEntry, Column column) {
        return call("CritService.getCritCasesUsingDicEntry(DicEntry, Column)", dicEntry, column);
    }

    @Override
    public SortedSet<CritSubcaseId> getCritSubcasesUsingDicEntry(DicEntry dicEntry, Column column) {
        return call("CritService.getCritSubcasesUsingDicEntry(DicEntry, Column)", dicEntry, column);
    }
}
