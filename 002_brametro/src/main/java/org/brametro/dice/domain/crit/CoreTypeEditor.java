/*
 * Converts between CoreType and its database label for bean text binding; empty text and a null
 * value correspond.
 */
package org.brametro.dice.domain.crit;

import java.beans.PropertyEditorSupport;

public class CoreTypeEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        CoreType coreType = (CoreType) getValue();
        if ( coreType == null ) {
            return "";
        }
        return coreType.getDatabaseValue();
    }

    @Override
    public void setAsText( String text ) throws IllegalArgumentException {
        // Only empty text clears the value; null text reaches valueOfDatabase and throws.
        if ( "".equals( text ) ) {
            this.setValue( null );
        } else {
            this.setValue( CoreType.valueOfDatabase( text ) );
        }
    }
}
