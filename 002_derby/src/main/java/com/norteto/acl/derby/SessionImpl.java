/*
 * Holds a session id and its user, both fixed at construction, and hands them back through the
 * Session interface.
 */
package com.norteto.acl.derby;

import com.norteto.acl.api.Session;
import com.norteto.acl.api.User;

class SessionImpl implements Session
{
    private final String id;
    private final User user;

    public SessionImpl(String id, User user)
    {
        this.id = id;
        this.user = user;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public User getUser()
    {
        return user;
    }
}
