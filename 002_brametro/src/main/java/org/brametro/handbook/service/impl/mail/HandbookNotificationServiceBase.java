package org.brametro.handbook.service.impl.mail;

import org.brametro.handbook.service.HandbookNotificationService;

/**
 * Mail implementation of {@link HandbookNotificationService}, which has no operation yet.
 */
public class HandbookNotificationServiceBase implements HandbookNotificationService {
}
