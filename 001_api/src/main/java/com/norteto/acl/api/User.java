/*
 * Declares read-only access to a user's name, password, id, group and privileges.
 */
package com.norteto.acl.api;

public interface User {
    public boolean hasPrivilege(Object priv);

    public String getName();

    public String getPassword();

    public int getId();

    public String getGroup();
    
}
