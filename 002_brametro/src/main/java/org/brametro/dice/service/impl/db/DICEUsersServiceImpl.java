/*
 * A users service that sets up the generic base with dice_users, dice_users_seq and
 * SecRole::fromDbValue, and adds no behaviour of its own.
 */
package org.brametro.dice.service.impl.db;

import org.brametro.dice.domain.SecRole;
import org.brametro.dice.service.DICEUsersService;
import org.brametro.dice.service.impl.db.UsersServiceImpl;

public class DICEUsersServiceImpl extends UsersServiceImpl implements DICEUsersService {

    public DICEUsersServiceImpl() {
        super("dice_users", "dice_users_seq", SecRole::fromDbValue);
    }

}
