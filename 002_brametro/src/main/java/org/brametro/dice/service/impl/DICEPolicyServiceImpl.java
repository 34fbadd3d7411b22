/*
 * Access-policy service that grants every request. hasPermission answers true for any user,
 * permission and object, and checkPermission throws UnauthorizedException only when hasPermission
 * answers false. As written, checkPermission therefore never throws.
 */
package org.brametro.dice.service.impl;

import org.brametro.dice.service.DICEPolicyService;
import org.brametro.handbook.domain.HandbookSecObject;
import org.brametro.handbook.domain.SecPermission;
import org.brametro.handbook.domain.User;
import org.brametro.spring.web.UnauthorizedException;

/**
 * The DICEPolicyService implementation
 * <br>
 * Here is just a pass-through implementation to allow all access requests.
 */
public class DICEPolicyServiceImpl implements DICEPolicyService {
    /**
     * Decides whether the specified user has the specified permission on the specified object.
     * Grants all requests.
     *
     * @param loggedOnUser current session user, if any
     * @param permission secpermission requested
     * @param object object requested to access to
     * @return {@code true} if the specified user has the specified permission on the specified object
     */
    public boolean hasPermission(User loggedOnUser, SecPermission permission, HandbookSecObject object) {
        // All three arguments are ignored, so a null user or object is granted too.
        return true;
    }

    /**
     * same as {@link #hasPermission}, but throws an UnauthorizedException if the requested permission is denied.
     * @param loggedOnUser current session user, if any
     * @param permission secpermission requested
     * @param object object requested to access to
     * @throws org.brametro.spring.web.UnauthorizedException if the requested permission is denied
     */
    public void checkPermission(User loggedOnUser, SecPermission permission, HandbookSecObject object) throws UnauthorizedException {
        // Going through hasPermission, a call that can be overridden, means a subclass that
        // overrides it changes the result of both methods at once.
        if(!hasPermission(loggedOnUser, permission, object)) {
            throw new UnauthorizedException("No permission "+permission+" on "+object);
        }
    }
}
