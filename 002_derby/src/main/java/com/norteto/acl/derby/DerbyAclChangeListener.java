/*
 * Keeps weak references to user objects and pushes later edits into them, so holders of those
 * objects see new passwords, groups and permissions without reloading. Users are registered
 * through addAclUser, and each fire method walks the set and changes only the users whose name or
 * group matches. Because the set is weak, a user that nothing else references drops out without
 * being removed explicitly.
 */
package com.norteto.acl.derby;

import com.norteto.acl.api.AclChangeListener;
import com.norteto.acl.api.AclUser;

import java.util.Collection;

import org.openide.util.WeakSet;

class DerbyAclChangeListener implements AclChangeListener
{
    private final WeakSet<AclUser> currentUsers = new WeakSet<>();

    public void addAclUser(AclUser user)
    {
        this.currentUsers.add(user);
    }

    public void fireAclUserChanged(String userName, AclUser updatedUser)
    {
        for (AclUser currentUser : currentUsers)
            if (currentUser.getName().equals(userName))
            {
                currentUser.setGroup(updatedUser.getGroup());
                currentUser.setPassword(updatedUser.getPassword());
            }

    }

    public void fireAclPermissionsChanged(String group, Collection<String> permissions)
    {
        for (AclUser user : currentUsers)
            if (user.getGroup().equals(group))
            {
                // The roles are copied to an array first because getRoles is a live view of the
                // set that removeRole changes, and iterating the view while removing would throw
                // ConcurrentModificationException.
                for (Object role : user.getRoles().toArray())
                    user.removeRole(role);
                for (Object permission : permissions)
                    user.addRole(permission);
            }
    }

    public void fireAclGroupChanged(String oldGroup, String newGroup)
    {
        for (AclUser user : this.currentUsers)
            if (user.getGroup().equals(oldGroup))
                user.setGroup(newGroup);
    }
}
