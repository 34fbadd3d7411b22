/*
 * Entry in the fuel_form dictionary, built from an id and a display name; equality looks only at
 * the id.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;

public class FuelForm extends DicEntry {

    public static final long serialVersionUID = 4920538032656433989L;

    public static final String DIC_NAME = "fuel_form";

    public FuelForm( int id, String name ) {
        super( DIC_NAME );
        this.setId( id );
        this.setDescr( name );
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( ! ( obj instanceof FuelForm ) ) {
            return false;
        }
        FuelForm other = (FuelForm) obj;
        // A shared id means equal even when the descriptions differ, e.g. (3, "A") equals (3,
        // "B").
        return this.id.equals( other.id );
    }

}
