/*
 * Entry in the geometry dictionary, built from an id and a display name; equality compares ids
 * alone.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.DicEntry;

public class FuelGeometry extends DicEntry {

    public static final long serialVersionUID = 4920538032656433989L;

    public static final String DIC_NAME = "geometry";

    public FuelGeometry( int id, String name ) {
        super( DIC_NAME );
        this.setId( id );
        this.setDescr( name );
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( ! ( obj instanceof FuelGeometry ) ) {
            return false;
        }
        FuelGeometry other = (FuelGeometry) obj;
        // The description is ignored here, so (5, "X") equals (5, "Y"), but never a FuelForm with
        // id 5.
        return this.id.equals( other.id );
    }

}
