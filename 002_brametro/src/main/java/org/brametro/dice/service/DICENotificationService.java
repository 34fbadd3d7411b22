/*
 * Adds no members; reuses the handbook notification contract unchanged for DICE.
 */
package org.brametro.dice.service;

import org.brametro.handbook.service.HandbookNotificationService;

public interface DICENotificationService extends HandbookNotificationService
{
}
