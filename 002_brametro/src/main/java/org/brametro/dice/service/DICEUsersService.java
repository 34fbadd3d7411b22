/*
 * Adds no members; it only re-exposes the UsersService contract under its own type.
 */
package org.brametro.dice.service;

import org.brametro.dice.service.UsersService;

public interface DICEUsersService extends UsersService
{
}
