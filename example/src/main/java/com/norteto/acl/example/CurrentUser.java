package com.norteto.acl.example;

import com.norteto.acl.api.User;

/**
 * The current user that UserUtils finds at the lookup path com-norteto-acl: the user of the session
 * that the example opened. In the full program the login part hands the user over there.
 */
public class CurrentUser implements User
{
    private User user()
    {
        return Example.session.getUser();
    }

    @Override
    public boolean hasPrivilege(Object priv)
    {
        return user().hasPrivilege(priv);
    }

    @Override
    public String getName()
    {
        return user().getName();
    }

    @Override
    public String getPassword()
    {
        return user().getPassword();
    }

    @Override
    public int getId()
    {
        return user().getId();
    }

    @Override
    public String getGroup()
    {
        return user().getGroup();
    }
}
