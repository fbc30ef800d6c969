/*
 * Declares a user whose password, group and roles can be changed, plus name, id and privilege
 * queries.
 */
package com.norteto.acl.api;

import java.util.Collection;

public interface AclUser {
    public void setPassword(String password);

    void setGroup(String group);

    void addRole(Object role);

    boolean removeRole(Object role);

    Collection<Object> getRoles();

    boolean hasPrivilege(Object priv);

    String getName();

    String getPassword();

    int getId();

    String getGroup();
    
}
