/*
 * Lets a theme service give an instance of its type bound to another DICELookupsService.
 */
package org.brametro.dice.domain.connection.mux;

import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.service.ThemeService;

public interface SwitchableLookupsService<SVC extends ThemeService> {

  SVC instanceUsingOtherLookupsService(DICELookupsService lookupsService);

}
