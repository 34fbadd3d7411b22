/*
 * Maps each core-type label to a constant and back; the single stored label serves as database
 * value, SQL id and description, so persisted text round-trips through valueOfDatabase.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.Renderable;

public enum CoreType implements Renderable {

    SINGLE_HOMOGENEOUS_UNIT( "Single Homogeneous Unit" ),
    SINGLE_ASSEMBLY( "Single Assembly" ),
    ARRAY_OF_CLAD_OR_UNCLAD_HOMOGENEOUS_UNITS( "Array of Clad or Unclad Homogeneous Units" ),
    ARRAY_OF_ASSEMBLIES( "Array of Assemblies" ),
    COMPLEX_GEOMETRY( "Complex Geometry" );

    private String databaseValue;

    private CoreType( String value ) {
        this.databaseValue = value;
    }

    /**
     * Scans the constants in declaration order with an exact, case-sensitive match, e.g. "Array of
     * Assemblies" gives ARRAY_OF_ASSEMBLIES; anything else, null included, throws
     * IllegalArgumentException naming it.
     */
    public static  CoreType valueOfDatabase( String value ) {
        for ( CoreType ct : values() ) {
            if ( ct.databaseValue.equals( value ) ) {
                return ct;
            }
        }
        throw new IllegalArgumentException( value );
    }

    public String getDatabaseValue() {
        return this.databaseValue;
    }

    @Override
    public Object getSQLId() {
        return this.databaseValue;
    }

    @Override
    public String getDescr() {
        return this.databaseValue;
    }
}
