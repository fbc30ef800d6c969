/*
 * Holds a user row in memory: name, database id, password string, group and a mutable set of
 * roles. The DAO builds it from query results, and the change listener later overwrites its
 * password, group and roles. Privilege checks pass for any member of the root group, and otherwise
 * only for roles in the set. Equality and hash code use name and group only.
 */
package com.norteto.acl.derby;

import com.norteto.acl.api.AclUser;
import com.norteto.acl.api.User;
import com.norteto.acl.api.UserUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class UserImpl implements User, AclUser
{
    private final Set<Object> roles = new HashSet<>();
    private final String name;
    /**
     * -1 until setId is called with the database id.
     */
    private int id = -1;
    private String password;
    private String group;

    public UserImpl(String name, String password, String group)
    {
        this.name = name;
        this.password = password;
        this.group = group;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    @Override
    public void setPassword(String password)
    {
        this.password = password;
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    @Override
    public String getGroup()
    {
        return group;
    }

    @Override
    public Collection<Object> getRoles()
    {
        // The read-only view still shows later changes, so callers must not call removeRole while
        // iterating it.
        return Collections.unmodifiableSet(roles);
    }

    @Override
    public void addRole(Object role)
    {
        roles.add(role);
    }

    @Override
    public int getId()
    {
        return id;
    }

    public boolean hasPrivilege(Object role)
    {
        // A member of the root group passes every check whatever its roles, and any other user
        // needs the exact role object in the set.
        return UserUtils.rootGroupName().equals(this.group) || this.roles.contains(role);
    }

    @Override
    public boolean removeRole(Object role)
    {
        return this.roles.remove(role);
    }

    @Override
    public void setGroup(String group)
    {
        this.group = group;
    }

    @Override
    public String toString()
    {
        return "user '" + getName() + '\'';
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (getClass() != o.getClass())
        {
            return false;
        }
        final UserImpl other = (UserImpl) o;
        // Id, password and roles do not affect equality, so two objects for the same row with
        // different roles are equal.
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name))
        {
            return false;
        }
        if ((this.group == null) ? (other.group != null) : !this.group.equals(other.group))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Uses the same fields as equals, for example 29 * (29 * 7 + name hash) + group hash, with
        // 0 for a null field.
        hash = 29 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 29 * hash + (this.group != null ? this.group.hashCode() : 0);
        return hash;
    }
}
