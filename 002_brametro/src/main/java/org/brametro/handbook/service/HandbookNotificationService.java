package org.brametro.handbook.service;

/**
 * Mail notifications of a handbook. No operation is used by the application yet.
 */
public interface HandbookNotificationService {
}
