/*
 * Converts between AssemblyType and its database label for bean text binding, with empty text
 * standing for no value.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

public class AssemblyTypeEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        AssemblyType assemblyType = (AssemblyType) getValue();
        if ( assemblyType == null ) {
            return "";
        }
        return assemblyType.getDatabaseValue();
    }

    @Override
    public void setAsText( String text ) throws IllegalArgumentException {
        // Empty text clears the value to null, matching what getAsText returns for null; an
        // unknown label throws.
        if ( "".equals( text ) ) {
            this.setValue( null );
        } else {
            this.setValue( AssemblyType.valueOfDatabase( text ) );
        }
    }
}
