/*
 * Pairs each acceptability filter choice with a code returned as its SQL ID and a text
 * description.
 */
package org.brametro.dice.domain.search.crit;

import org.brametro.dice.domain.Renderable;

public enum AcceptableCriteria implements Renderable
{
    ONLY_ACCEPTABLE("Y", "Acceptable"),
    ONLY_UNACCEPTABLE("N", "Unacceptable");
    
    private final String code;
    
    private final String descr;
    

    private AcceptableCriteria(String code, String descr)
    {
        this.code = code;
        this.descr = descr;
    }


    /**
     * @see org.brametro.dice.domain.Renderable#getSQLId()
     */
    @Override
    public Object getSQLId()
    {
        // Gives "Y" for ONLY_ACCEPTABLE and "N" for ONLY_UNACCEPTABLE.
        return code;
    }


    /**
     * @return the descr
     */
    public String getDescr()
    {
        return descr;
    }
}
