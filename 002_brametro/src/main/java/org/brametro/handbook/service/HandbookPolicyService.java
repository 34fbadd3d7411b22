package org.brametro.handbook.service;

import org.brametro.handbook.domain.HandbookSecObject;
import org.brametro.handbook.domain.SecPermission;
import org.brametro.handbook.domain.User;
import org.brametro.spring.web.UnauthorizedException;

/**
 * Authorization policy: which user may do what on which object.
 */
public interface HandbookPolicyService {

	/**
	 * @param loggedOnUser current session user, if any
	 * @return whether the user has the permission on the object
	 */
	boolean hasPermission(User loggedOnUser, SecPermission permission, HandbookSecObject object);

	/**
	 * Same as {@link #hasPermission}, but throws when the permission is denied.
	 */
	void checkPermission(User loggedOnUser, SecPermission permission, HandbookSecObject object) throws UnauthorizedException;
}
