/*
 * Exercises the static UserUtils checks through its test hooks: setUser4Test installs the user
 * that the checks read, and getUserMaker4Test builds users of given kinds. The hooks work only
 * after enableTesting(true), so the @Before method enables testing first and then clears the user.
 * Each test thus starts with no current user, which noUserIsAnIllegalState relies on.
 */
package com.norteto.acl.api;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class UserUtilsTest {

    @Before
    public void noUser() {
        UserUtils.enableTesting(true);
        UserUtils.setUser4Test(null);
    }

    @Test
    public void isUserRoot() {
        UserUtils.setUser4Test(UserUtils.getUserMaker4Test().superUser());
        assertTrue(UserUtils.isUserRoot());
        UserUtils.setUser4Test(UserUtils.getUserMaker4Test().userOfGroup("staff"));
        assertFalse(UserUtils.isUserRoot());
    }

    @Test
    public void hasUserPrivilegesNeedsEveryOneListed() {
        UserUtils.UserMaker4Test maker = UserUtils.getUserMaker4Test();
        UserUtils.setUser4Test(maker.privilegeListUser("read", "write"));
        assertTrue(UserUtils.hasUserPrivileges("read", "write"));
        // Every listed privilege is needed: delete is missing, so the pair fails even though read
        // is held.
        assertFalse(UserUtils.hasUserPrivileges("read", "delete"));
        UserUtils.setUser4Test(maker.poorUser());
        assertFalse(UserUtils.hasUserPrivileges("read"));
        // An empty list asks for nothing, so even a user with no privileges passes.
        assertTrue(UserUtils.hasUserPrivileges());

        User mutable = maker.mutablePrivilegeUser("read");
        UserUtils.setUser4Test(mutable);
        ((AclUser) mutable).addRole("write");
        // Roles changed after setUser4Test are seen, so the check reads the installed user's roles
        // at the time of the call.
        assertTrue(UserUtils.hasUserPrivileges("read", "write"));
        ((AclUser) mutable).removeRole("read");
        assertFalse(UserUtils.hasUserPrivileges("read"));
    }

    @Test
    public void canEditGroupButRootAndOwn() {
        UserUtils.setUser4Test(UserUtils.getUserMaker4Test().userOfGroup("staff"));
        // A staff user may edit neither the root group nor its own group, but may edit another
        // one.
        assertFalse(UserUtils.canEditGroup(UserUtils.rootGroupName()));
        assertFalse(UserUtils.canEditGroup("staff"));
        assertTrue(UserUtils.canEditGroup("guests"));
    }

    @Test
    public void noUserIsAnIllegalState() {
        try {
            UserUtils.isUserRoot();
            fail("isUserRoot without a user");
        } catch (IllegalStateException expected) {
        }
        try {
            UserUtils.hasUserPrivileges("read");
            fail("hasUserPrivileges without a user");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void testHooksNeedTestingEnabled() {
        // Testing is switched off for this test alone; the @Before of the next test switches it
        // back on.
        UserUtils.enableTesting(false);
        boolean setRefused = false;
        boolean makerRefused = false;
        try {
            UserUtils.setUser4Test(null);
        } catch (AssertionError expected) {
            setRefused = true;
        }
        try {
            UserUtils.getUserMaker4Test();
        } catch (AssertionError expected) {
            makerRefused = true;
        }
        assertTrue(setRefused && makerRefused);
    }
}
