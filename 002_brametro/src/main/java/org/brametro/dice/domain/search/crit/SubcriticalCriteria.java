/*
 * Gives the critical/subcritical filter choices with shared code "SUB", plus a three-row table
 * pairing each choice with a pattern and a flag.
 */
package org.brametro.dice.domain.search.crit;

import org.brametro.dice.domain.Renderable;

public enum SubcriticalCriteria implements Renderable
{
    ONLY_CRITICAL("SUB", "Critical"), 
    ONLY_SUBCRITICAL("SUB", "Subcritical");
    
    private final String code;
    
    private final String descr;
    
    
    private SubcriticalCriteria(String code, String descr)
    {
        this.code = code;
        this.descr = descr;
    }
    

    /**
     * @return the code
     */
    @Override
    public Object getSQLId()
    {
        return code;
    }


    /**
     * @return the descr
     */
    public String getDescr()
    {
        return descr;
    }


    /**
     * Columns line up by choice: ONLY_CRITICAL gets "SUB-%" and FALSE, and ONLY_SUBCRITICAL gets
     * "SUB-%" and TRUE. A new array is built on every call.
     */
    public static Object[][] getContainsCriteria()
    {
        return new Object[][]
        {
            { ONLY_CRITICAL, ONLY_SUBCRITICAL }, 
            { ONLY_CRITICAL.code + "-%", ONLY_SUBCRITICAL.code + "-%" },
            { Boolean.FALSE, Boolean.TRUE }
        };
    }
}
