/*
 * Adds no members; reuses the handbook policy contract unchanged for DICE.
 */
package org.brametro.dice.service;

import org.brametro.handbook.service.HandbookPolicyService;

public interface DICEPolicyService extends HandbookPolicyService
{
}
