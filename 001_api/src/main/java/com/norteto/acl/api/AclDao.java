/*
 * Declares storage operations on users, groups and permissions. These cover creating, deleting,
 * renaming and clearing groups, querying users and permissions, and changing passwords and group
 * membership. Permission collections use wildcard types, so this contract fixes no element type
 * for them.
 */
package com.norteto.acl.api;

import java.net.ConnectException;
import java.util.Collection;

public interface AclDao {
    public void createUser(String userName, String password, String group);
    public void createGroup(String group);
    public void deleteUser(String userName);
    public void clearGroup(String group);
    public void deleteGroup(String oldGroupName);
    public void renameGroup(String oldGroupName, String newGroupName);
    Collection<AclUser> getUsers();
    Collection<String> getGroups();
    Collection<?> getPermissions();
    Collection<AclUser> getGroupUsers(String group);
    Collection<?> getGroupPermissions(String group);
    void addPermissions(String group, Collection<?> permissionsToAdd);
    AclUser getUserByName(String selectedUser);
    void changePassword(String username, String new_password);
    /**
     * Login yields a Session for the credentials and may fail with ConnectException, which callers
     * must handle.
     */
    Session login(String username, String password) throws ConnectException;
    void setUserGroup(String username, String group);

}
