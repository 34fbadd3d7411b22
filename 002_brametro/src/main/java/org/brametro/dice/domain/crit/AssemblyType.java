/*
 * Maps each assembly-type label to a constant and back; the one stored label serves as database
 * value, SQL id and description.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.Renderable;

public enum AssemblyType implements Renderable {

    NOT_APPLICABLE( "N/A" ),
    LATTICE_OF_FUEL_PINS_OR_TUBES( "Lattice of Fuel Pins or Tubes" ),
    FUEL_PLATES( "Fuel Plates" ),
    COMPLEX_GEOMETRY( "Complex Geometry" );

    /**
     * Set only by the constructor and never reassigned, so a constant's label is fixed.
     */
    private String databaseValue;

    private AssemblyType( String value ) {
        this.databaseValue = value;
    }

    /**
     * Exact, case-sensitive match: "Fuel Plates" gives FUEL_PLATES, while "fuel plates" or null
     * throws IllegalArgumentException.
     */
    public static AssemblyType valueOfDatabase( String value ) {
        for ( AssemblyType at : values() ) {
            if ( at.databaseValue.equals( value ) ) {
                return at;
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
