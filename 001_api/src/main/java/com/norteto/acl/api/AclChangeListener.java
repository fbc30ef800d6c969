/*
 * Declares callbacks for changed users, changed group permissions and renamed groups.
 */
package com.norteto.acl.api;

import java.util.Collection;

public interface AclChangeListener {
    void fireAclUserChanged(String userName, AclUser user);
    void fireAclPermissionsChanged(String groupName, Collection<String> permissions);
    void fireAclGroupChanged(String oldGroup, String newGroup);
}
