/*
 * Binds the DICE notification interface to the inherited handbook notification base, and declares
 * no members of its own.
 */
package org.brametro.dice.service.impl.mail;

import org.brametro.dice.service.DICENotificationService;
import org.brametro.handbook.service.impl.mail.HandbookNotificationServiceBase;

public class DICENotificationServiceImpl extends HandbookNotificationServiceBase implements DICENotificationService {
}
