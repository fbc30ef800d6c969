/*
 * Pairs a session identifier with the User that owns it.
 */
package com.norteto.acl.api;

public interface Session {
    String getId();
    User getUser();
}
