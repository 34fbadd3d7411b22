/*
 * A dictionary entry tied to the shared FACILITY dictionary, whose name goes to the base entry and
 * which getDic returns.
 */
package org.brametro.dice.domain;

import org.brametro.dice.domain.DicEntry;
import org.brametro.handbook.domain.HandbookDictionary;

public class Facility extends DicEntry {
   public static final long serialVersionUID = 4920538032656433989L;

   /** Dictionary holding the facility entries */
   public static final DICEDictionary DIC = DICEDictionary.FACILITY;

   public Facility(int id, String descr) {

      // The dictionary name is taken from DIC, so callers give only the id and description.
      super(id, DIC.getDicName(), descr);
   }

   public HandbookDictionary getDic() {
      return DIC;
   }
}
