/*
 * A lookup service variant that differs from its base only by passing false to the shared
 * constructor.
 */
package org.brametro.dice.service.impl.db;

/**
 * Non-history-enabled {@link DICELookupsServiceImpl}.
 */
public class DICELookupsServiceNoHistory extends DICELookupsServiceImpl {

    public DICELookupsServiceNoHistory() {
        super(false);
    }

}
